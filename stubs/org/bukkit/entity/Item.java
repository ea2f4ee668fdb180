// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
