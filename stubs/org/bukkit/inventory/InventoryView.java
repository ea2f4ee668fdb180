// Stand-in: Paper server API, called members only.
package org.bukkit.inventory;

/** What a player sees while a menu is open. */
public class InventoryView {
    private final String title;

    public InventoryView(String title) { this.title = title; }

    public String getTitle() { return title; }
}
