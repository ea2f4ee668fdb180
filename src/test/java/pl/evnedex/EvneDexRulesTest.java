/*
 * Checks the rules under the jobs: weighted reward draws and rare broadcasts, odds labels,
 * fallbacks for unknown config names, menus recognised by title, and a preview rebuilt only when
 * its world is loaded. Like the job tests, each test edits config.yml through start and reads the
 * printed output. concat lets a rewards edit and further edit pairs go into one start call.
 */
package pl.evnedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class EvneDexRulesTest extends ServerHarness {

    @Test
    void weightedDrawCountsWeightsBelowOneAsOneAndPaysEveryKind() throws Exception {
        // Weights 1 and 0 (counted as 1): each reward wins half of the draws, so twenty draws show both.
        start(false, concat(rewards("""
                    - material: TRIPWIRE_HOOK
                      amount: 1
                      weight: 1
                      name: "&6Klucz"
                      give-event-key: true
                    - material: DIAMOND
                      amount: 3
                      weight: 0
                      name: "&bDiament"
                      rare: true"""), "animation-ticks: 80", "animation-ticks: 1",
                "  broadcast-rare: true", "  broadcast-rare: true\n  win-message: \"Wygrana: %reward%\""));
        // 2240 shards fill 35 stacks and the 20 keys the 36th slot, so a diamond win finds no room
        // and drops at Steve's feet.
        List<String> lines = new ArrayList<>(List.of("join Steve op", "do Steve ame give klucz 20", "do Steve ame give 2240"));
        for (int i = 0; i < 20; i++) lines.addAll(List.of("use Steve", "wait 3"));
        String out = run(lines.toArray(new String[0])) + run("entities rtp");
        int diamonds = count(out, "Wygrana: Diament");
        assertTrue(diamonds > 0 && count(out, "Wygrana: Klucz") > 0, out);
        // Each of the 20 uses pays exactly one of the two rewards.
        assertEquals(20, diamonds + count(out, "Wygrana: Klucz"));
        // A rare win is broadcast, and a reward that does not fit drops at the player's feet.
        assertEquals(diamonds, count(out, "[broadcast] ᴋᴀᴄᴘᴇʀᴇᴠᴇɴᴛ » Steve ᴡʏɢʀᴀʟ Diament"));
        // Only rare wins are broadcast, so the broadcast count equals the diamond count.
        assertEquals(diamonds, count(out, "[broadcast]"));
        assertShows(out, "item DIAMOND x3 Diament at 0.5 64.0 0.5");
        // Each key won replaces the key spent on it.
        assertShows(run("inv Steve"), "[Steve inv] 0: TRIPWIRE_HOOK x" + (20 - diamonds) + " KLUCZ EVENTOWY");
    }

    @Test
    void oddsLabelsUseOneDecimalUnderTenPercentAndSkipUnknownMaterials() throws Exception {
        start(false, rewards("""
                    - material: DIAMOND
                      weight: 90
                      name: A
                    - material: GOLD_INGOT
                      weight: 9
                    - material: NO_SUCH_THING
                      weight: 0
                      name: C"""));
        String out = run("join Steve op", "do Steve ame setpreview", "entities rtp");
        // The labels come from weights 90, 9 and the zero counted as 1, which total 100, so the
        // unparsable entry still counts toward the total but gets no stand. The positions -0.7 and
        // 0.5 are the first two places of a three-place row centred on Steve at 0.5.
        assertShows(out, "stand 90% A helmet DIAMOND x1 A at -0.7 64.5 0.5", "stand 9.0% GOLD_INGOT helmet GOLD_INGOT x1 at 0.5 64.5 0.5");
        assertEquals(2, count(out, "[rtp] stand"));
    }

    @Test
    void bossBarFallsBackToPurpleSolidAndClampsProgress() throws Exception {
        start(false, "color: PURPLE", "color: NO_SUCH_COLOUR", "style: SOLID", "style: NO_SUCH_STYLE", "progress: 1.0", "progress: 1.5");
        // An unknown colour and style fall back to PURPLE and SOLID, and progress 1.5 is clamped
        // to 1.00.
        assertShows(run("join Steve op", "do Steve ame start"), "[Steve bossbar] MINI EVENT AKTYWNY (PURPLE SOLID 1.00)");
        editConfig("progress: 1.5", "progress: -0.2", "style: NO_SUCH_STYLE", "style: SEGMENTED_10");
        // A valid style is taken, while -0.2 is clamped to 0.00.
        assertShows(run("do Steve ame reload"), "[Steve bossbar] MINI EVENT AKTYWNY (PURPLE SEGMENTED_10 0.00)");
    }

    @Test
    void unknownGlowSoundAndParticleNamesFallBack() throws Exception {
        start(true, "\n  color: AQUA", "\n  color: NO_SUCH_COLOUR", "npc-glow-color: AQUA", "npc-glow-color: NO_SUCH_COLOUR",
                "  npc-name: ExampleSkinUser", "  npc-name: ExampleSkinUser\n  sound-start: X\n  sound-spin: X\n  sound-win: X\n"
                        + "  particle-spin: X\n  particle-win: X");
        String out = run("join Steve op", "do Steve ame spawn", "do Steve ame give klucz 1", "use Steve", "wait 5", "entities rtp");
        // An unknown team colour falls back to AQUA and an unknown NPC glow to BLUE.
        assertShows(out, "[glowing] glow AQUA", "glow BLUE hand");
        assertEquals(8, count(out, "no-gravity, small] glow AQUA"));
        // Unknown sound and particle names do not keep the spin from reaching its title.
        assertShows(run("wait 80"), "[Steve title]");
    }

    @Test
    void menusAreRecognisedByTheirTitleAlone() throws Exception {
        start(false, "gui:\n", "gui:\n  title: \"&8Menu Eventu\"\n");
        run("join Steve op", "do Steve ame give 20");
        Player steve = Bukkit.getOnlinePlayers().iterator().next();
        // Both menus hold only a stone at slot 11, yet only the one titled like the configured
        // menu trades 15 of the 20 shards for a key, so the menu is matched by title alone.
        for (String title : new String[]{"§8Inne menu", "§8Menu Eventu"}) {
            Inventory menu = Bukkit.createInventory(null, 27, title);
            menu.setItem(11, new ItemStack(Material.STONE));
            steve.openInventory(menu);
            run("click Steve 11");
        }
        assertShows(run("inv Steve"), "[Steve inv] 0: PRISMARINE_SHARD x5", "[Steve inv] 1: TRIPWIRE_HOOK x1");
        // Slot 10 of the real menu is no button, so the menu stays open.
        assertShows(run("do Steve wevent", "click Steve 10"), "[Steve menu] Menu Eventu");
        assertFalse(output().contains("closed"));
    }

    @Test
    void previewIsRebuiltOnlyWhenItsWorldIsLoaded() throws Exception {
        start(false);
        run("join Steve op", "do Steve ame setpreview");
        server.stop();
        worlds = List.of("world");
        // With rtp not loaded, the start builds no stands.
        assertShows(start(false) + run("entities world"), "[world] no entities");
        server.stop();
        // data.yml still keeps world rtp, so loading rtp again brings the four stands back.
        assertShows(data(), "world: rtp");
        worlds = List.of("world", "rtp");
        assertEquals(4, count(start(false) + run("entities rtp"), "[rtp] stand"));
    }

    /**
     * Appends the pairs in b after those in a, so a rewards edit and further edit pairs can go
     * into one start call.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
