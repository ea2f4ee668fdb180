// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.npc;

public interface NpcTypeRegistry {
    /** The type of that name, or null. */
    NpcType getByName(String name);
}
