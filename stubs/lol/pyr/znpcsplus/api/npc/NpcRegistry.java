// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.npc;

import lol.pyr.znpcsplus.util.NpcLocation;
import org.bukkit.World;

public interface NpcRegistry {
    /** Creates an NPC under a new id. */
    NpcEntry create(String id, World world, NpcType type, NpcLocation location);

    void delete(String id);
}
