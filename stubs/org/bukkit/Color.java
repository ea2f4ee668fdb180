// Stand-in: Paper server API, called members only.
package org.bukkit;

/** An RGB colour, as used to dye leather armour. */
public record Color(int red, int green, int blue) {
    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
}
