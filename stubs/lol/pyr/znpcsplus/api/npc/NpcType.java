// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.npc;

public interface NpcType {}
