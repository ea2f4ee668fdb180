// Stand-in: Paper server API, called members only.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Static access to the one running server, which sets itself here when it starts. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Each call replaces any earlier server, so every test restart can set a new one; Bukkit
     * itself throws when a server is already set.
     */
    public static void setServer(Server s) { server = s; }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return server.createBossBar(title, color, style, flags);
    }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
