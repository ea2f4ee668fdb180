// Stand-in: Paper server API, called members only.
package org.bukkit;

/** The sixteen chat colours; '§' followed by a code character formats chat text. */
public enum ChatColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    /** Removes every colour and format code (§0-9, §a-f, §k-o, §r, §x). */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9A-FK-ORX]", "");
    }
}
