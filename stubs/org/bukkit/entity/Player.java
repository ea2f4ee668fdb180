// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * The Bukkit Player interface has far more members than these five.
 */
public interface Player extends HumanEntity, CommandSender {
    String getName();

    boolean isOnline();

    Location getEyeLocation();

    void sendActionBar(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
