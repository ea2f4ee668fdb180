// Stand-in: Paper server API, called members only.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

/** A scoreboard team; its entries are player names or entity UUIDs, and its colour tints their glow. */
public interface Team {
    void setOption(Option option, OptionStatus status);

    void setColor(ChatColor color);

    void addEntry(String entry);

    boolean hasEntry(String entry);

    void unregister();

    enum Option { COLLISION_RULE }

    enum OptionStatus { ALWAYS, NEVER }
}
