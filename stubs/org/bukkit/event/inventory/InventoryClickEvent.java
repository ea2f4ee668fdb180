// Stand-in: Paper server API, called members only.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private final ItemStack current;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, ItemStack current) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
        this.current = current;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return who; }

    /** The slot in the whole view: the menu's slots first, then the player's own. */
    public int getRawSlot() { return rawSlot; }

    /** The item in the clicked slot, or null for an empty one. */
    public ItemStack getCurrentItem() { return current; }
}
