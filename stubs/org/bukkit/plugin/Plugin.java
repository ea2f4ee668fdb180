// Stand-in: Paper server API, called members only.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
