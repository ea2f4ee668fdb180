// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity {
    PlayerInventory getInventory();

    /** Opens the menu; it replaces any menu that was open. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
