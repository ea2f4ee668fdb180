// Stand-in: Paper server API, called members only.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final HumanEntity who;
    private final int slot;
    private final ItemStack current;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int slot, ItemStack current) {
        this.view = view;
        this.who = who;
        this.slot = slot;
        this.current = current;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return who; }

    public int getSlot() { return slot; }

    /** The item in the clicked slot, or null for an empty one. */
    public ItemStack getCurrentItem() { return current; }
}
