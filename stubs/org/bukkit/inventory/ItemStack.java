// Stand-in: Paper server API, called members only.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** A stack of items. Its meta is handed out and taken back as a copy, so edits apply only through setItemMeta. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /** Every material the stand-in knows stacks to 64. */
    public int getMaxStackSize() { return 64; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta, or a fresh one; air has none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta m) {
        meta = m == null ? null : ((Meta) m).copy();
        return true;
    }

    /** Same type and equal meta: such stacks merge in an inventory. */
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(o.meta, meta); }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.copy();
        return c;
    }

    /** Name, lore, model data, dye colour and the persistent data container in one object. */
    private static final class Meta implements LeatherArmorMeta, PersistentDataContainer {
        private String name;
        private List<String> lore;
        private Integer model;
        private Color color;
        private Map<NamespacedKey, Object> data = new HashMap<>();

        @Override public String getDisplayName() { return name; }

        @Override public void setDisplayName(String name) { this.name = name; }

        @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

        @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

        @Override public void setCustomModelData(Integer data) { model = data; }

        @Override public void setColor(Color color) { this.color = color; }

        @Override public PersistentDataContainer getPersistentDataContainer() { return this; }

        @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }

        @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(data.get(key));
        }

        Meta copy() {
            Meta c = new Meta();
            c.name = name;
            c.setLore(lore);
            c.model = model;
            c.color = color;
            c.data = new HashMap<>(data);
            return c;
        }

        private List<Object> state() { return Arrays.asList(name, lore, model, color, data); }

        @Override public boolean equals(Object o) { return o instanceof Meta && state().equals(((Meta) o).state()); }

        @Override public int hashCode() { return state().hashCode(); }
    }
}
