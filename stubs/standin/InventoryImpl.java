// Stand-in server: a menu, or with PlayerInventoryImpl a player's 36 slots.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class InventoryImpl implements Inventory {
    final String title;
    final ItemStack[] slots;

    InventoryImpl(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    static boolean empty(ItemStack item) { return item == null || item.getType() == Material.AIR || item.getAmount() <= 0; }

    /**
     * The stack itself is stored, so later changes to it show in the slot; Bukkit stores a copy.
     */
    @Override public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    @Override public ItemStack[] getContents() { return slots.clone(); }

    @Override public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Too many items: " + items.length);
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, items.length);
    }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int rest = item.getAmount();
            // Similar stacks are filled up first, then empty slots take up to a full stack each.
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (empty(slots[s]) || !slots[s].isSimilar(item)) continue;
                int add = Math.max(0, Math.min(rest, item.getMaxStackSize() - slots[s].getAmount()));
                slots[s].setAmount(slots[s].getAmount() + add);
                rest -= add;
            }
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (!empty(slots[s])) continue;
                slots[s] = item.clone();
                slots[s].setAmount(Math.min(rest, item.getMaxStackSize()));
                rest -= slots[s].getAmount();
            }
            if (rest > 0) {
                ItemStack over = item.clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }

    /** Slots 0-8 are the hotbar, and one of them is held. */
    static final class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
        private int held;

        /**
         * Only the 36 storage slots exist here; Bukkit's player inventory also holds armour and
         * off-hand slots, so its size and getContents are longer.
         */
        PlayerInventoryImpl() { super(36, null); }

        void hold(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slots are 0-8");
            held = slot;
        }

        @Override public ItemStack getItemInMainHand() { return empty(slots[held]) ? new ItemStack(Material.AIR) : slots[held]; }

        @Override public void setItemInMainHand(ItemStack item) { slots[held] = item; }
    }
}
