// Stand-in server: the entities of the stand-in worlds.
package standin;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/** An entity with a spot, a name and flags; the listing shows them with its glow team's colour. */
abstract class EntityImpl implements Entity {
    final StandInServer server;
    private final UUID id;
    private Location location;
    private boolean valid = true;
    String customName;
    private final Set<String> flags = new TreeSet<>();

    EntityImpl(StandInServer server, Location at, UUID id) {
        this.server = server;
        this.location = at.clone();
        this.id = id;
    }

    /** One line of the "entities" listing. */
    abstract String describe();

    String describe(String what) {
        // The team entry is looked up by UUID string only, so a player added to a team by name
        // gets no glow colour here; in the game, players are team entries by name.
        Object glow = server.scoreboard.colorOf(id.toString());
        return what + " at " + StandInServer.at(location) + " yaw " + Math.round(location.getYaw())
                + (flags.isEmpty() ? "" : " " + flags) + (glow == null ? "" : " glow " + glow);
    }

    void flag(String name, boolean on) {
        if (on) flags.add(name);
        else flags.remove(name);
    }

    @Override public UUID getUniqueId() { return id; }

    @Override public Location getLocation() { return location.clone(); }

    @Override public World getWorld() { return location.getWorld(); }

    /**
     * This always succeeds here, whereas Bukkit returns false for a removed entity or one carrying
     * passengers, and fires a teleport event for players.
     */
    @Override public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override public boolean isValid() { return valid; }

    @Override public void remove() {
        valid = false;
        ((WorldImpl) getWorld()).entities.remove(this);
    }

    @Override public void setGlowing(boolean glowing) { flag("glowing", glowing); }

    @Override public void setInvulnerable(boolean invulnerable) { flag("invulnerable", invulnerable); }

    @Override public void setGravity(boolean gravity) { flag("no-gravity", !gravity); }

    @Override public void setCustomName(String name) { customName = name; }

    @Override public void setCustomNameVisible(boolean visible) { flag("name-visible", visible); }

    /** A dropped item. */
    static final class ItemImpl extends EntityImpl implements Item {
        private final ItemStack stack;

        ItemImpl(StandInServer server, Location at, ItemStack stack) {
            super(server, at, UUID.randomUUID());
            this.stack = stack.clone();
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }

        @Override String describe() { return describe("item " + StandInServer.describe(stack)); }
    }

    /** An armor stand, which is its own equipment. */
    static final class StandImpl extends EntityImpl implements ArmorStand, EntityEquipment {
        private ItemStack helmet;

        StandImpl(StandInServer server, Location at) { super(server, at, UUID.randomUUID()); }

        @Override String describe() {
            return describe("stand " + customName + " helmet " + (helmet == null ? "none" : StandInServer.describe(helmet)));
        }

        @Override public void setVisible(boolean visible) { flag("invisible", !visible); }

        @Override public void setMarker(boolean marker) { flag("marker", marker); }

        @Override public void setSmall(boolean small) { flag("small", small); }

        @Override public void setBasePlate(boolean basePlate) { flag("no-baseplate", !basePlate); }

        @Override public void setArms(boolean arms) { flag("arms", arms); }

        @Override public void setCollidable(boolean collidable) { flag("no-collision", !collidable); }

        @Override public EntityEquipment getEquipment() { return this; }

        @Override public void setHelmet(ItemStack item) { helmet = item == null ? null : item.clone(); }
    }
}
