// Stand-in server: a player, acting by typed lines; what he is shown is printed with his name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class PlayerImpl extends EntityImpl implements Player {
    private final String name;
    boolean op;
    boolean online;
    /** The menu open now, or null. */
    InventoryImpl menu;
    final InventoryImpl.PlayerInventoryImpl inventory = new InventoryImpl.PlayerInventoryImpl();

    PlayerImpl(StandInServer server, String name, Location at) {
        // Offline-mode servers derive a player's UUID from the name.
        super(server, at, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    /** Prints "[NAME channel] text"; chat has no channel, and a null text prints the tag alone. */
    void show(String channel, String text) {
        server.print("[" + name + (channel.isEmpty() ? "" : " " + channel) + "]" + (text == null ? "" : " " + text));
    }

    @Override String describe() { return describe("player " + name); }

    @Override public String getName() { return name; }

    @Override public boolean isOnline() { return online; }

    @Override public boolean hasPermission(String permission) { return server.permits(permission, op); }

    @Override public void sendMessage(String message) { show("", message); }

    @Override public void sendActionBar(String message) { show("actionbar", message); }

    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", title + " | " + subtitle);
    }

    @Override public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    @Override public PlayerInventory getInventory() { return inventory; }

    /** Shows the menu's title, then one line per filled slot. */
    @Override public InventoryView openInventory(Inventory inventory) {
        menu = (InventoryImpl) inventory;
        show("menu", menu.title);
        ItemStack[] items = menu.getContents();
        for (int i = 0; i < items.length; i++) {
            if (!InventoryImpl.empty(items[i])) server.print("  " + i + ": " + StandInServer.describe(items[i]));
        }
        return new InventoryView(menu.title);
    }

    @Override public void closeInventory() {
        if (menu == null) return;
        menu = null;
        show("menu closed", null);
    }
}
