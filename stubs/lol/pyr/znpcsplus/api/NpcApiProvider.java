// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Hands out the API of the loaded ZNPCsPlus plug-in. */
public final class NpcApiProvider {
    private NpcApiProvider() {}

    /** Fails while no plug-in named ZNPCsPlus is loaded. */
    public static NpcApi get() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ZNPCsPlus");
        if (!(plugin instanceof NpcApi)) throw new IllegalStateException("ZNPCsPlus is not loaded");
        return (NpcApi) plugin;
    }
}
