// Stand-in for the ZNPCsPlus plug-in: NPCs live in its registry, which the server's "entities" lists; no game shows them.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import lol.pyr.znpcsplus.api.NpcApi;
import lol.pyr.znpcsplus.api.entity.EntityProperty;
import lol.pyr.znpcsplus.api.entity.EntityPropertyRegistry;
import lol.pyr.znpcsplus.api.hologram.Hologram;
import lol.pyr.znpcsplus.api.npc.Npc;
import lol.pyr.znpcsplus.api.npc.NpcEntry;
import lol.pyr.znpcsplus.api.npc.NpcRegistry;
import lol.pyr.znpcsplus.api.npc.NpcType;
import lol.pyr.znpcsplus.api.npc.NpcTypeRegistry;
import lol.pyr.znpcsplus.api.skin.SkinDescriptor;
import lol.pyr.znpcsplus.api.skin.SkinDescriptorFactory;
import lol.pyr.znpcsplus.util.NamedColor;
import lol.pyr.znpcsplus.util.NpcLocation;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

class NpcPlugin implements Plugin, NpcApi, NpcRegistry, NpcTypeRegistry, SkinDescriptorFactory {
    /** The properties there are, with the type of their values. */
    private static final Map<String, Class<?>> PROPERTIES =
            Map.of("skin", SkinDescriptor.class, "glow", NamedColor.class, "hand", ItemStack.class);
    final Map<String, NpcImpl> npcs = new LinkedHashMap<>();
    private final EntityPropertyRegistry properties = new EntityPropertyRegistry() {
        @Override public <T> EntityProperty<T> getByName(String name) {
            return PROPERTIES.containsKey(name) ? new Named<>(name) : null;
        }

        @Override public <T> EntityProperty<T> getByName(String name, Class<T> type) {
            return PROPERTIES.get(name) == type ? new Named<>(name) : null;
        }
    };

    @Override public String getName() { return "ZNPCsPlus"; }

    @Override public NpcRegistry getNpcRegistry() { return this; }

    @Override public NpcTypeRegistry getNpcTypeRegistry() { return this; }

    @Override public EntityPropertyRegistry getPropertyRegistry() { return properties; }

    @Override public SkinDescriptorFactory getSkinDescriptorFactory() { return this; }

    /** "player" is the one NPC type. */
    @Override public NpcType getByName(String name) { return name.equals("player") ? new Named<>(name) : null; }

    @Override public SkinDescriptor createStaticDescriptor(String name) { return new Named<>(name); }

    @Override public NpcEntry create(String id, World world, NpcType type, NpcLocation location) {
        if (npcs.containsKey(id)) throw new IllegalArgumentException("An NPC with the id " + id + " exists");
        NpcImpl npc = new NpcImpl(id, world, type, location);
        npcs.put(id, npc);
        return npc;
    }

    @Override public void delete(String id) { npcs.remove(id); }

    /** A property, NPC type or skin, known by its name alone. */
    private record Named<T>(String name) implements EntityProperty<T>, NpcType, SkinDescriptor {
        @Override public String toString() { return name; }
    }

    /** An NPC, its registry entry and its (empty) hologram in one. */
    static final class NpcImpl implements NpcEntry, Npc, Hologram {
        private final String id;
        final World world;
        private final NpcType type;
        private NpcLocation location;
        private final Map<String, Object> values = new LinkedHashMap<>();

        NpcImpl(String id, World world, NpcType type, NpcLocation location) {
            this.id = id;
            this.world = world;
            this.type = type;
            this.location = location;
        }

        String describe() {
            Object hand = values.get("hand");
            return "npc " + id + " " + type + " at " + location + " skin " + values.get("skin") + " glow "
                    + values.get("glow") + " hand " + (hand == null ? "none" : StandInServer.describe((ItemStack) hand));
        }

        // NPCs are kept in memory only and there are no NPC commands, so these flags change nothing here.
        @Override public void setProcessed(boolean processed) {}

        @Override public void setSave(boolean save) {}

        @Override public void setAllowCommandModification(boolean allow) {}

        @Override public Npc getNpc() { return this; }

        @Override public Hologram getHologram() { return this; }

        // A new NPC has no hologram lines.
        @Override public void clearLines() {}

        @Override public <T> void setProperty(EntityProperty<T> property, T value) { values.put(property.toString(), value); }

        @Override public void setItemProperty(EntityProperty<?> property, ItemStack item) {
            values.put(property.toString(), item.clone());
        }

        @Override public void setLocation(NpcLocation location) { this.location = location; }

        // Swinging is an animation seen only in the game.
        @Override public void swingHand(boolean offHand) {}
    }
}
