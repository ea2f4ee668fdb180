// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.npc;

/** A registered NPC with its registry flags. */
public interface NpcEntry {
    void setProcessed(boolean processed);

    void setSave(boolean save);

    void setAllowCommandModification(boolean allow);

    Npc getNpc();
}
