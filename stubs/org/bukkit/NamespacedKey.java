// Stand-in: Paper server API, called members only.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A key in a plug-in's namespace; equal keys address the same stored value. */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }
}
