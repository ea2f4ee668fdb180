// Stand-in: Paper server API, called members only.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Declares only a few calls; the Bukkit Server interface has many more, such as getName.
 */
public interface Server {
    World getWorld(String name);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    Collection<? extends Player> getOnlinePlayers();

    int broadcastMessage(String message);

    ScoreboardManager getScoreboardManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);
}
