// Stand-in: Paper server API, called members only.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** The stack in the held hotbar slot (an AIR stack when empty). */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
