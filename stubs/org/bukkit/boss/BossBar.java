// Stand-in: Paper server API, called members only.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    /** Accepts 0.0 to 1.0 only. */
    void setProgress(double progress);

    void setVisible(boolean visible);
}
