// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.hologram;

/** The text lines above an NPC. */
public interface Hologram {
    void clearLines();
}
