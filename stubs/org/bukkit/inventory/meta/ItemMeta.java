// Stand-in: Paper server API, called members only.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * The Bukkit ItemMeta also has checks such as hasDisplayName.
 */
public interface ItemMeta {
    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    PersistentDataContainer getPersistentDataContainer();
}
