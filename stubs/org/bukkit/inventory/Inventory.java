// Stand-in: Paper server API, called members only.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    void setItem(int slot, ItemStack item);

    /** Stacks the items onto similar stacks, then into empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** The slots in order; the stacks are the inventory's own, empty slots are null. */
    ItemStack[] getContents();

    void setContents(ItemStack[] items);
}
