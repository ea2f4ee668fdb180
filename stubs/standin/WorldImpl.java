// Stand-in server: a flat world of stone up to a height and air above; sounds and particles reach no one.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

class WorldImpl implements World {
    /** Blocks below this height are stone, the rest air, but for blocks set one by one. */
    static final int GROUND = 64;
    private final StandInServer server;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    final List<EntityImpl> entities = new ArrayList<>();

    WorldImpl(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    void setBlock(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    @Override public String getName() { return name; }

    @Override public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }

    /** The item lies where it is dropped; the ItemSpawnEvent tells the listeners. */
    @Override public Item dropItemNaturally(Location location, ItemStack item) {
        EntityImpl.ItemImpl dropped = new EntityImpl.ItemImpl(server, location, item);
        entities.add(dropped);
        server.callEvent(new ItemSpawnEvent(dropped));
        return dropped;
    }

    /** Armor stands are the one kind of entity spawned. */
    @Override public Entity spawnEntity(Location location, EntityType type) {
        EntityImpl.StandImpl stand = new EntityImpl.StandImpl(server, location);
        entities.add(stand);
        return stand;
    }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    @Override public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).<Player>map(p -> p).toList();
    }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}

    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                        double offsetZ, double extra) {}

    private record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
        @Override public Material getType() {
            return world.blocks.getOrDefault(x + "," + y + "," + z, y < GROUND ? Material.STONE : Material.AIR);
        }

        @Override public Location getLocation() { return new Location(world, x, y, z); }
    }
}
