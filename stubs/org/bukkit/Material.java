// Stand-in: Paper server API, called members only.
package org.bukkit;

/** The item and block types that EvneDex, its config.yml and the stand-in worlds use. */
public enum Material {
    AIR, STONE, PRISMARINE_SHARD, TRIPWIRE_HOOK, DIAMOND, GOLD_INGOT, NETHERITE_INGOT,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    HOPPER, BOOK, BARRIER, PAPER, BEACON
}
