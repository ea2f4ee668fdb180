// Stand-in: Paper server API, called members only.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Every public @EventHandler method of the listener is called for events of its parameter type. */
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);
}
