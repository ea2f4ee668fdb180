/*
 * Drives the EvneDex plug-in through a scripted test server, one test per job. Each test types
 * command lines such as join, do, click, use, tp, wait and entities, then checks the printed
 * output, config.yml or data.yml. start may first edit config.yml by pairs of old and new text, so
 * each test picks its settings before the plug-in loads. run and output return only what was
 * printed since the previous read, so each assertion sees just the lines it caused. Stopping or
 * restarting on the same folder shows what the plug-in saved and what it rebuilds on load.
 */
package pl.evnedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each job of shared/jobs.md, in its order. */
class EvneDexJobsTest extends ServerHarness {

    @Test
    void enableWritesFilesWiresCommandsAndStartsTheEvent() throws Exception {
        // The default config starts with the event off, and the startup line reports the flag it
        // read.
        assertShows(start(false), "[EvneDex] EvneDex v1.4.2 wlaczony! Event aktywny: false");
        assertTrue(Files.exists(folder().resolve("config.yml")) && Files.exists(folder().resolve("data.yml")));
        // The two menu commands print their slots: the exchange menu has the tripwire hook at slot
        // 11, and the info menu has the paper at slot 4.
        assertShows(run("join Steve op", "do Steve minievent status", "do Steve odlamki", "do Steve einfo"),
                "Status: WYLACZONY", "11: TRIPWIRE_HOOK x1 WYMIEN PUSZKI", "4: PAPER x1 Jak grac?");

        // Flipping event-active-on-start and restarting on the same folder starts the event at
        // load, so Alex, joining afterwards, gets the boss bar at once.
        editConfig("event-active-on-start: false", "event-active-on-start: true");
        assertShows(restart(false) + run("join Alex"), "Event aktywny: true", "[Alex bossbar] MINI EVENT AKTYWNY");
    }

    @Test
    void disableStopsTheEventClearsThePreviewAndSaves() throws Exception {
        start(false);
        // Before the stop, the event runs, the counter holds 42 and a preview stands at Steve's
        // spot in rtp, so the stop has all three to undo or save.
        run("join Steve op", "do Steve ame start", "do Steve ame set 42", "do Steve ame setpreview");
        server.stop();
        // The stop removes each shown boss bar and every preview stand, which leaves rtp empty.
        assertShows(output() + run("entities rtp"), "[Steve bossbar removed]", "EvneDex wylaczony.", "[rtp] no entities");
        assertShows(data(), "server-shards: 42", "world: rtp");
        // data.yml keeps the counter and the preview world, and a fresh start reads the counter
        // back as 42 of the default threshold 500.
        assertShows(start(false) + run("do console ame status"), "Konto serwera: 42/500");
    }

    @Test
    void startAndStopRunTheBossBarAndTasksAndRefuseARepeat() throws Exception {
        start(false);
        // Steve's second start is refused, while Alex, who joined during the event, still gets the
        // bar; the wait lets the repeating tasks show an action bar and log a spawn.
        String out = run("join Steve op", "do Steve ame start", "join Alex", "do Steve ame start", "wait 100");
        assertShows(out, "[Steve bossbar] MINI EVENT AKTYWNY (PURPLE SOLID 1.00)", "[broadcast] [EVNEDEX] MINI EVENT wlaczony!",
                "[Alex bossbar] MINI EVENT AKTYWNY", "[Steve] [EVNEDEX] Event juz jest aktywny!", "[Alex actionbar]",
                "Zespawnowano");
        // Two stops give one broadcast and one refusal, and the long wait that follows shows no
        // action bar and no spawn, so stopping also ends both tasks.
        out = run("do Steve ame stop", "do Steve ame stop", "wait 6100");
        assertShows(out, "[broadcast] [EVNEDEX] MINI EVENT wylaczony.", "[Steve bossbar removed]", "[Alex bossbar removed]",
                "Event juz jest wylaczony!");
        assertFalse(out.contains("actionbar") || out.contains("Zespawnowano"), out);
    }

    @Test
    void statusHelpAndRefusal() throws Exception {
        start(false);
        // These are console status, a bare command, an unknown subcommand, then Alex's start and
        // status without op.
        String out = run("join Alex", "do console ame status", "do console ame", "do console ame nonsense",
                "do Alex ame start", "do Alex ame status");
        assertShows(out, "[console] [EVNEDEX] Status: WYLACZONY", "[console] [EVNEDEX] Konto serwera: 0/500",
                "[console] /adminmini-event start   - wlacz event + bossbar", "[Alex] [EVNEDEX] Nie masz permisji!");
        // The bare command and the unknown subcommand both print the help, so its header appears
        // twice.
        assertEquals(2, count(out, "ADMIN MINI-EVENT"));
        // Alex is refused for status as well as for start, so a player without op cannot read the
        // counter either.
        assertEquals(2, count(out, "Nie masz permisji!"));
        assertFalse(out.contains("[broadcast]"));
    }

    @Test
    void reloadRereadsTheConfigAndRestartsQuietly() throws Exception {
        start(false);
        run("join Steve op", "do Steve ame start", "do Steve ame spawn");
        // The threshold, the team colour and the boss-bar title change while spawned shards
        // already lie in rtp.
        editConfig("server-threshold: 500", "server-threshold: 300", "\n  color: AQUA", "\n  color: RED",
                "&fMINI EVENT &dAKTYWNY", "&fNOWY EVENT");
        String out = run("do Steve ame reload", "do Steve ame status", "entities rtp");
        // Reload re-reads the config and restarts the event without a broadcast. The bar is
        // removed and shown with the new title, the threshold reads 300, and the shards already on
        // the ground turn to the new glow colour RED.
        assertShows(out, "Config przeladowany.", "[Steve bossbar removed]", "[Steve bossbar] NOWY EVENT",
                "Konto serwera: 0/300", "glow RED");
        assertFalse(out.contains("glow AQUA") || out.contains("[broadcast]"), out);
    }

    @Test
    void shardsSpawnByCommandAndByTheSpawner() throws Exception {
        // A radius of 10 keeps the coordinates easy to check, and a 1-second interval lets the
        // spawner fire within a short wait.
        start(false, "spawn-radius: 1500", "spawn-radius: 10", "spawn-interval-seconds: 300", "spawn-interval-seconds: 1");
        String out = run("do console ame spawn", "entities rtp");
        Matcher logged = Pattern.compile("Zespawnowano (\\d+) puszek na rtp").matcher(out);
        assertTrue(logged.find(), out);
        // Each spawned shard is a glowing, named prismarine shard item, and the number found must
        // equal the count the command logged.
        Matcher item = Pattern.compile("item PRISMARINE_SHARD x1 PUSZKA ENERGY.* at (\\S+) (\\S+) (\\S+) .*glowing.* glow AQUA")
                .matcher(out);
        int items = 0;
        for (; item.find(); items++) {
            // X and Z stay within the radius of 10 around the origin.
            assertTrue(Math.abs(Double.parseDouble(item.group(1))) <= 10 && Math.abs(Double.parseDouble(item.group(3))) <= 10);
            // Every shard lies strictly between heights 64 and 121.
            assertTrue(Double.parseDouble(item.group(2)) > 64 && Double.parseDouble(item.group(2)) < 121);
        }
        assertEquals(Integer.parseInt(logged.group(1)), items);
        assertTrue(items > 0);
        assertShows(run("do console ame start", "wait 120"), "[EvneDex] Zespawnowano");

        editConfig("world: rtp", "world: nether");
        // With the world pointing at one that is not loaded, reload logs a warning, and the spawn
        // command still answers with its usual message.
        assertShows(run("do console ame reload", "do console ame spawn"), "[EvneDex] WARNING: Swiat nether nie istnieje!",
                "[console] [EVNEDEX] Zespawnowano puszki!");
    }

    @Test
    void giveHandsOutShardsAndKeysInEveryArgumentForm() throws Exception {
        start(false);
        // Shards add up to 20 + 1 (bare give) + 4 = 25 in one stack, and keys to 3 + 1 (key
        // without a count) = 4; abc fits neither form and gets the usage line, and the console is
        // refused.
        String out = run("join Steve op", "do Steve ame give 20", "do Steve ame give klucz 3", "do Steve ame give key",
                "do Steve ame give", "do Steve ame give puszka 4", "do Steve ame give abc", "do console ame give", "inv Steve");
        assertShows(out, "[Steve inv] 0: PRISMARINE_SHARD x25 PUSZKA ENERGY", "[Steve inv] 1: TRIPWIRE_HOOK x4 KLUCZ EVENTOWY",
                "[Steve] [EVNEDEX] Uzycie: /adminmini-event give [puszka|klucz] [ilosc]", "[console] Tylko gracz.");
        // What does not fit in a full inventory drops at the admin's feet.
        assertShows(run("do Steve ame give klucz 60", "do Steve ame give 2220", "do Steve ame give klucz 2", "entities rtp"),
                "[rtp] item PRISMARINE_SHARD x5 PUSZKA ENERGY", "[rtp] item TRIPWIRE_HOOK x2 KLUCZ EVENTOWY");
    }

    @Test
    void setOverwritesAndSavesTheCounter() throws Exception {
        start(false);
        // set without a number prints its usage and keeps the 250 set just before, which data.yml
        // already holds.
        assertShows(run("do console ame set 250", "do console ame set", "do console ame status"),
                "Konto ustawione na 250", "[console] [EVNEDEX] /adminmini-event set <ilosc>", "Konto serwera: 250/500");
        assertShows(data(), "server-shards: 250");
    }

    @Test
    void previewShowsTheOddsRowSurvivesARestartAndClears() throws Exception {
        start(false);
        // The preview is set with Steve at x 10, z 0, then Steve moves to z 10 so the stands have
        // to turn toward him.
        String out = run("join Steve op", "tp Steve rtp 10 64 0", "do Steve ame setpreview", "tp Steve rtp 10 64 10",
                "wait 12", "entities rtp");
        // The stands sit 1.2 apart around x 10 and face Steve. From 8.2 toward (10, 10),
        // atan2(-1.8, 10) is about -10°, printed as yaw 350. From 9.4 the angle is about -3.4°,
        // printed as 357.
        assertShows(out, "stand 50% Diamenty x3 helmet DIAMOND x3 Diamenty x3 at 8.2 64.5 0.0 yaw 350",
                "stand 30% Zloto x16 helmet GOLD_INGOT x16 Zloto x16 at 9.4 64.6 0.0 yaw 357",
                "stand 15% Klucze Eventowe x2 helmet TRIPWIRE_HOOK x2", "stand 5.0% Netherite helmet NETHERITE_INGOT x1",
                "marker");
        assertShows(data(), "x: 10.0");

        // The spot saved in data.yml lets the restart rebuild the same four stands.
        assertEquals(4, count(restart(false) + run("entities rtp"), "[rtp] stand"));
        assertShows(run("join Steve op", "do Steve ame clearpreview", "entities rtp"), "[rtp] no entities");
        // clearpreview removes both the stands and the preview entry in data.yml.
        assertFalse(data().contains("preview"));
    }

    @Test
    void tabCompletionFollowsTheArgumentsForAdminsOnly() throws Exception {
        start(false);
        String out = run("join Steve op", "join Alex", "tab Steve ame s", "tab Steve ame give k", "tab Steve ame give klucz 1",
                "tab Steve ame set ", "tab Alex ame s", "tab Steve wevent ");
        // Completions are filtered by the typed prefix and sorted as text, so among the set
        // amounts 1000 comes before 250. Alex, without op, gets an empty list, and so does wevent.
        assertShows(out, "[Steve tab] set, setpreview, spawn, start, status, stop\n", "[Steve tab] klucz\n",
                "[Steve tab] 1, 10, 16\n", "[Steve tab] 0, 100, 1000, 250, 500\n", "[Alex tab]\n[Steve tab]\n");
    }

    @Test
    void exchangeTradesShardsForAKeyOrSaysHowManyAreMissing() throws Exception {
        start(false);
        String out = run("join Steve op", "do Steve ame give 20", "do Steve wymianaevent", "click Steve 11", "do Steve puszki",
                "click Steve 11", "inv Steve");
        // With 20 shards the first trade takes 15 for one key, leaving 5, so the second click
        // reports the 15 needed against the 5 held.
        assertShows(out, "Wymieniles 15 puszek na Klucz Eventowy!", "Potrzebujesz 15 puszek. Masz: 5",
                "[Steve inv] 0: PRISMARINE_SHARD x5", "[Steve inv] 1: TRIPWIRE_HOOK x1 KLUCZ EVENTOWY");
        // A click in the player's own inventory is no button, even at a button's slot; a key that does not fit drops.
        out = run("do Steve ame give 763", "do Steve wevent", "click Steve inv 11", "click Steve inv 22", "join Alex op",
                "do Alex ame give 2304", "do Alex wevent", "click Alex 11", "entities rtp");
        // 2304 shards are 36 stacks of 64, the whole storage, so Alex's key cannot fit and drops.
        // Steve's clicks inside his own inventory neither trade nor close the menu.
        assertEquals(1, count(out, "Wymieniles"));
        assertFalse(out.contains("[Steve menu closed]"), out);
        assertShows(out, "[rtp] item TRIPWIRE_HOOK x1 KLUCZ EVENTOWY");
    }

    @Test
    void depositAsksForConfirmationAndMovesEveryShard() throws Exception {
        start(false);
        String out = run("join Steve op", "do Steve ame give 7", "do Steve wevent", "click Steve 13", "click Steve 15");
        // Slot 13 shows a confirmation page whose pane at slot 11 names all 7 shards to be moved.
        assertShows(out, "11: LIME_STAINED_GLASS_PANE x1 POTWIERDZ | › Wplacisz 7 puszek", "11: TRIPWIRE_HOOK x1 WYMIEN PUSZKI");
        out = run("click Steve 13", "click Steve 11", "inv Steve", "do Steve wevent", "click Steve 13", "click Steve 11");
        // Confirming moves all 7 shards to the counter, and a second attempt with none left is
        // refused.
        assertShows(out, "Wplaciles 7 puszek na konto serwerowe.", "Aktualny stan konta: 7/500", "[Steve inv] empty",
                "Nie masz zadnych puszek do wplaty.");
        assertShows(data(), "server-shards: 7");
        // A click in the player's own inventory at the confirm slot deposits nothing.
        out = run("do Steve ame give 768", "do Steve wevent", "click Steve 13", "click Steve inv 11", "do Steve ame status");
        assertShows(out, "Konto serwera: 7/500");
        assertFalse(out.contains("Wplaciles"), out);
    }

    @Test
    void reachingTheThresholdPaysEveryOnlinePlayer() throws Exception {
        start(false);
        // Bob's inventory is full, so his key drops at his feet.
        String out = run("join Steve op", "join Alex", "join Bob op", "do Bob ame give 2304", "do Steve ame set 495",
                "do Steve ame give 20", "do Steve wevent", "click Steve 13", "click Steve 11", "inv Alex", "do console ame status",
                "entities rtp");
        // 495 + 20 deposited = 515 passes 500. Everyone online gets a key, and Bob's drops because
        // his inventory is full. The counter keeps the 15 over the threshold, and data.yml saves
        // it.
        assertShows(out, "[broadcast] EVNEDEX » Serwer uzbieral 500 puszek!", "[Alex] [EVNEDEX] Otrzymales Klucz Eventowy!",
                "[Alex inv] 0: TRIPWIRE_HOOK x1 KLUCZ EVENTOWY", "Konto serwera: 15/500", "[rtp] item TRIPWIRE_HOOK x1 KLUCZ EVENTOWY");
        assertShows(data(), "server-shards: 15");
    }

    @Test
    void infoButtonPrintsCountsAndCloseCloses() throws Exception {
        start(false);
        String out = run("join Steve op", "do Steve ame give 3", "do Steve ame set 40", "do Steve wevent", "click Steve 15");
        // Slot 15 prints the player's shards and the counter without closing the menu, while slot
        // 22 closes it.
        assertShows(out, "[Steve] [EVNEDEX] Twoje puszki: 3", "[Steve] [EVNEDEX] Konto serwera: 40/500");
        assertFalse(out.contains("menu closed"));
        assertShows(run("click Steve 22"), "[Steve menu closed]");
    }

    @Test
    void eventInfoMenuShowsStatusAndCounts() throws Exception {
        start(false);
        String out = run("join Steve op", "do Steve ame give 4", "do Steve eventinfo", "click Steve 22");
        // Slots 11, 13 and 15 show the event status, the player's shards and the counter, and the
        // status line follows the event once it starts.
        assertShows(out, "11: BEACON x1 Status eventu | Event jest WYLACZONY", "13: PRISMARINE_SHARD x1 Twoje puszki | Masz: 4 puszek",
                "15: GOLD_INGOT x1 Konto serwera | Stan: 0/500", "4: PAPER x1 Jak grac?", "[Steve menu closed]");
        assertShows(run("do Steve ame start", "do Steve einfo"), "11: BEACON x1 Status eventu | Event jest AKTYWNY");
    }

    @Test
    void aKeyOpensACrateWithARingAndGivesAReward() throws Exception {
        start(false);
        // The second use comes while the first crate still spins, so it is refused and keeps its
        // key, leaving one of the two.
        String out = run("join Steve op", "do Steve ame give klucz 2", "use Steve 5 63 5", "use Steve", "wait 10", "entities rtp",
                "inv Steve");
        // The spin shows a ring of eight stands, in which the netherite entry appears twice.
        assertEquals(8, count(out, "[rtp] stand"));
        assertEquals(2, count(out, "stand 5.0% Netherite helmet NETHERITE_INGOT"));
        assertShows(out, "[Steve] [EVNEDEX] ᴊᴜᴢ ᴏᴛᴡɪᴇʀᴀꜱᴢ ꜱᴋʀᴢʏɴᴋᴇ!", "[Steve inv] 0: TRIPWIRE_HOOK x1");
        out = run("wait 80", "entities rtp");
        // When the animation ends, the win comes as a message and a title, and the ring is
        // removed.
        assertShows(out, "ᴡʏɢʀᴀʟᴇꜱ: ", "[Steve title] ᴡʏɢʀᴀʟᴇꜱ! | ", "[rtp] no entities");
        // A reward whose material does not parse gives the key back and leaves the player free to open the next crate.
        editConfig(rewards("- material: NO_SUCH_THING"));
        run("do Steve ame reload");
        String held = run("inv Steve");
        // With only an unparsable reward, each use logs a warning and gives the key back, so the
        // inventory is unchanged and the second use is not blocked by the first.
        out = run("use Steve", "wait 90", "use Steve", "wait 90");
        assertEquals(2, count(out, "[EvneDex] WARNING: Crate reward: No enum constant"), out);
        assertEquals(held, run("inv Steve"));
        // Without rewards the diamond that does not fit in a full inventory drops at the player's feet.
        editConfig("    - material: NO_SUCH_THING\n", "");
        run("do Steve ame reload", "do Steve ame give klucz 1", "do Steve ame give 2304");
        assertShows(run("use Steve", "wait 90", "entities rtp"), "[rtp] item DIAMOND x1");
    }

    @Test
    void withZnpcsTheCrateMovesAnNpcThatCyclesItsHandItem() throws Exception {
        start(true);
        String out = run("join Steve op", "do Steve ame give klucz 1", "use Steve", "wait 7", "entities rtp");
        // With ZNPCsPlus loaded, the crate shows an NPC above the player. Since dx and dz are 0,
        // the NPC's look direction comes out as yaw -0 and pitch 90, straight down. The NPC wears
        // the configured skin and glow and holds a reward item.
        assertShows(out, "npc kacper_crate_", "player at 0.5 68.4 0.5 yaw -0 pitch 90", "skin ExampleSkinUser glow AQUA hand GOLD_INGOT x16");
        assertShows(run("wait 20", "entities rtp"), "hand GOLD_INGOT x16");
        out = run("wait 60", "entities rtp");
        // After the spin, the title is shown and no NPC or stand remains.
        assertShows(out, "[Steve title]", "[rtp] no entities");
    }

    @Test
    void actionBarShowsTheRoundedUpDistanceToTheNearestShard() throws Exception {
        start(false);
        run("join Steve op", "do Steve ame start");
        World rtp = Bukkit.getWorld("rtp");
        rtp.dropItemNaturally(new Location(rtp, 12.6, 64, 0.5), plugin.createShardItem(1));
        rtp.dropItemNaturally(new Location(rtp, 3, 64, 0.5), new ItemStack(Material.DIAMOND));
        // Only the shard counts, not the diamond 3 blocks away; from Steve at x 0.5 the shard at
        // 12.6 is 12.1 away, which rounds up to 13.
        assertShows(run("wait 40"), "[Steve actionbar] Najblizsza puszka: 13 kratek");
        assertShows(run("tp Steve rtp 200 64 0", "wait 20"), "[Steve actionbar] Nie ma puszek w poblizu...");
        // In a world other than the event world, no action bar is sent at all.
        assertFalse(run("tp Steve world 0 64 0", "wait 20").contains("actionbar"));
    }

    @Test
    void anyShardEnteringTheWorldGlowsInTheTeamColour() throws Exception {
        start(false, "\n  color: AQUA", "\n  color: GOLD");
        World rtp = Bukkit.getWorld("rtp");
        rtp.dropItemNaturally(new Location(rtp, 1, 64, 1), plugin.createShardItem(2));
        rtp.dropItemNaturally(new Location(rtp, 2, 64, 2), new ItemStack(Material.DIAMOND));
        // The glow comes one wait step after the shard enters: at first nothing glows, then the
        // shard glows GOLD and the diamond stays plain.
        assertFalse(run("wait 1", "entities rtp").contains("glow"));
        String out = run("wait 1", "entities rtp");
        assertShows(out, "item PRISMARINE_SHARD x2 PUSZKA ENERGY", "[glowing] glow GOLD", "item DIAMOND x1 at 2.0 64.0 2.0 yaw 0\n");
    }

    @Test
    void joiningDuringTheEventShowsTheBarAndLeavingRemovesIt() throws Exception {
        start(false);
        assertFalse(run("join Alex").contains("bossbar"));
        assertShows(run("do console ame start", "join Steve", "quit Steve"), "[Steve bossbar] MINI EVENT", "[Steve bossbar removed]");
        // Steve, who has quit, is not addressed again when the event stops.
        assertEquals(0, count(run("do console ame stop"), "Steve"));
    }

    @Test
    void publicCallsMakeRecogniseCountAndTakeItems() throws Exception {
        start(false);
        run("join Steve");
        Player steve = Bukkit.getOnlinePlayers().iterator().next();
        ItemStack shards = plugin.createShardItem(70);
        ItemStack keys = plugin.createKeyItem(3);
        assertTrue(plugin.isShard(shards) && !plugin.isKey(shards) && plugin.isKey(keys) && !plugin.isShard(keys));
        // Items are recognised by their marking, not by material, so a plain prismarine shard is
        // no shard and null is no key.
        assertFalse(plugin.isShard(new ItemStack(Material.PRISMARINE_SHARD)) || plugin.isKey(null));

        steve.getInventory().addItem(shards, keys);
        assertEquals(70, plugin.countShards(steve));
        // 70 shards fill slot 0 with 64 and slot 1 with 6, and the keys sit in slot 2. Taking 66
        // empties slot 0 and leaves 4 in slot 1. removeOneKey then takes one from the held slot 2,
        // leaving 2.
        plugin.removeShards(steve, 66);
        run("hold Steve 2");
        plugin.removeOneKey(steve);
        assertShows(run("inv Steve"), "[Steve inv] 1: PRISMARINE_SHARD x4", "[Steve inv] 2: TRIPWIRE_HOOK x2");
        assertFalse(output().contains("inv] 0:"));

        plugin.openMainGui(steve);
        plugin.openEventInfoGui(steve);
        assertShows(output(), "[Steve menu] » ᴋᴀᴄᴘᴇʀᴇᴠᴇɴᴛ «", "[Steve menu] » ᴇᴠᴇɴᴛ ɪɴꜰᴏ «");
    }
}
