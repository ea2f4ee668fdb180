/*
 * Runs a server mini-event in which collectible "shard" items drop at random spots in one
 * configured world. Players trade the shards in a chest-style menu for key items, or pool them
 * into a shared server counter that pays keys to everyone online once it reaches a threshold.
 * Right-clicking with a key plays a falling-ring animation and then grants a weighted random
 * reward. Shards and keys are recognised only by a byte marker stored under two plugin-scoped
 * keys. Event state (flag, boss bar, two repeating tasks) is started and stopped as a unit. The
 * counter and an optional reward-preview spot persist in data.yml.
 */
package pl.evnedex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import lol.pyr.znpcsplus.api.NpcApi;
import lol.pyr.znpcsplus.api.NpcApiProvider;
import lol.pyr.znpcsplus.api.entity.EntityProperty;
import lol.pyr.znpcsplus.api.npc.Npc;
import lol.pyr.znpcsplus.api.npc.NpcEntry;
import lol.pyr.znpcsplus.api.npc.NpcType;
import lol.pyr.znpcsplus.api.skin.SkinDescriptor;
import lol.pyr.znpcsplus.util.NamedColor;
import lol.pyr.znpcsplus.util.NpcLocation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.StringUtil;
import org.bukkit.util.Vector;

/**
 * The one plugin class is also the event listener, the command executor and the tab completer.
 * onEnable registers it for all three roles, so every handler below shares the same fields.
 */
public class EvneDex extends JavaPlugin implements Listener, TabCompleter {

    /**
     * Marker key that createShardItem writes and isShard tests. onEnable sets it before
     * registering listeners or starting any task, because every shard check depends on it.
     */
    private NamespacedKey shardKey;
    /**
     * Marker key that createKeyItem writes and isKey tests. It is set together with shardKey in
     * onEnable.
     */
    private NamespacedKey keyKey;
    private File dataFile;
    /**
     * In-memory copy of data.yml. loadData fills it, and saveData writes the whole file back, so
     * any key set on it persists only after saveData runs.
     */
    private FileConfiguration dataConfig;

    /**
     * Shared pool of deposited shards. handleDeposit adds to it, checkServerReward subtracts the
     * threshold from it, and the admin "set" command overwrites it. Each of these paths calls
     * saveData straight away.
     */
    private int serverShards = 0;
    private final Random random = new Random();
    /**
     * Scoreboard team on the main scoreboard whose colour tints the glow outline of shard items.
     * It stays null when glowing is disabled, and applyGlow then does nothing.
     */
    private Team glowTeam;
    /**
     * Checked by the spawner and action-bar tasks (depending on config flags), by onJoin and by
     * the start/stop commands. It is written only by onEnable, startEventInternal and
     * stopEventInternal.
     */
    private boolean eventActive = false;
    private BossBar eventBossBar;
    private BukkitRunnable spawnerTask;
    private BukkitRunnable actionBarTask;

    /**
     * UUIDs of players whose crate animation is running. startCrateAnimation adds the player, and
     * the animation task removes them when it ends, so onKeyUse refuses a second key until then.
     */
    private final Set<UUID> openingCrates = new HashSet<>();

    /**
     * Where the reward preview row stands, or null for no preview. It is restored from the
     * preview.* keys in data.yml and set by the setpreview command.
     */
    private Location previewLocation = null;
    /**
     * Armor stands spawned for the preview. clearPreviewDisplay removes and forgets them, and the
     * preview task animates whatever is in this list.
     */
    private final List<ArmorStand> previewStands = new ArrayList<>();
    private BukkitRunnable previewTask;

    @Override
    public void onEnable() {
        // Config defaults, marker keys and stored data come first, because everything after (glow,
        // listeners, auto-start, preview) reads them. Each optional step has its own try, so one
        // failure logs a warning without stopping the rest.
        try {
            saveDefaultConfig();
            shardKey = new NamespacedKey(this, "bottle_shard");
            keyKey = new NamespacedKey(this, "event_key");
            loadData();

            try {
                // A failure here only warns, because applyGlow calls setupGlowTeam again lazily
                // when a shard first needs to glow.
                setupGlowTeam();
            } catch (Exception e) {
                getLogger().warning("Glow team: " + e.getMessage());
            }

            getServer().getPluginManager().registerEvents(this, this);

            String[] cmds = {"wymianaevent", "eventinfo", "adminmini-event"};
            for (String c : cmds) {
                try {
                    // getCommand returns null for a name missing from the plugin descriptor. Such
                    // names are skipped so the remaining commands still get wired.
                    if (getCommand(c) != null) {
                        getCommand(c).setTabCompleter(this);
                        getCommand(c).setExecutor(this);
                    }
                } catch (Exception e) {
                    getLogger().warning("Command " + c + ": " + e.getMessage());
                }
            }

            // Auto-start reads event-active-on-start. If starting throws, the flag is reset so the
            // status command and the GUIs do not report an event that is not running.
            eventActive = getConfig().getBoolean("event-active-on-start", false);
            if (eventActive) {
                try {
                    startEventInternal(false);
                } catch (Exception e) {
                    getLogger().warning("Auto-start event: " + e.getMessage());
                    eventActive = false;
                }
            }

            getLogger().info("EvneDex v1.4.2 wlaczony! Event aktywny: " + eventActive);
            if (getServer().getPluginManager().getPlugin("FancyHolograms") != null) {
                getLogger().info("FancyHolograms wykryty (soft).");
            }
            // These plugin checks only log at startup. The NPC library is checked again for every
            // crate in isZnpcsAvailable, because the crate animation works with or without it.
            if (getServer().getPluginManager().getPlugin("ZNPCsPlus") != null
                    || getServer().getPluginManager().getPlugin("znpcsplus") != null) {
                getLogger().info("ZNPCsPlus wykryty (soft).");
            }
            // loadData sets previewLocation only when the stored world was loaded at that moment,
            // so this rebuilds the preview only in that case.
            if (previewLocation != null) {
                refreshPreviewDisplay();
            }

        } catch (Exception e) {
            // The outer catch keeps the plugin enabled with whatever steps had completed before
            // the failure, and prints the stack trace for diagnosis.
            getLogger().severe("Blad wlaczenia EvneDex: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        // Stopping without an announcement cancels both tasks and detaches the boss bar. Removing
        // the preview stands keeps them from staying behind as world entities. Saving last writes
        // the final counter and preview location.
        stopEventInternal(false);
        clearPreviewDisplay();
        saveData();
        if (glowTeam != null) {
            // The glow team is unregistered from the shared main scoreboard. Any error during that
            // is ignored so shutdown can finish.
            try { glowTeam.unregister(); } catch (Exception ignored) {}
        }
        getLogger().info("EvneDex wylaczony.");
    }

    private void loadData() {
        // A missing data.yml is created empty so later saves have a target. Missing keys then read
        // as defaults, with server-shards falling back to 0.
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        serverShards = dataConfig.getInt("server-shards", 0);

        // The preview is restored only if a world with the stored name is loaded now. Otherwise
        // previewLocation stays null, though the stored keys remain in the file until overwritten
        // or cleared.
        if (dataConfig.contains("preview.world")) {
            try {
                World w = Bukkit.getWorld(dataConfig.getString("preview.world"));
                if (w != null) {
                    previewLocation = new Location(w,
                            dataConfig.getDouble("preview.x"),
                            dataConfig.getDouble("preview.y"),
                            dataConfig.getDouble("preview.z"),
                            (float) dataConfig.getDouble("preview.yaw"),
                            (float) dataConfig.getDouble("preview.pitch"));
                }
            } catch (Exception ignored) {}
        }
    }

    private void saveData() {
        // The counter is always written. The preview keys are written only while a location with a
        // world exists, so clearpreview has to null the "preview" section itself before calling
        // this.
        dataConfig.set("server-shards", serverShards);

        if (previewLocation != null && previewLocation.getWorld() != null) {
            dataConfig.set("preview.world", previewLocation.getWorld().getName());
            dataConfig.set("preview.x", previewLocation.getX());
            dataConfig.set("preview.y", previewLocation.getY());
            dataConfig.set("preview.z", previewLocation.getZ());
            dataConfig.set("preview.yaw", previewLocation.getYaw());
            dataConfig.set("preview.pitch", previewLocation.getPitch());
        }

        // A save failure is only printed. The in-memory counter stays correct and is written again
        // on the next saveData.
        try { dataConfig.save(dataFile); } catch (IOException e) { e.printStackTrace(); }
    }

    private void startEventInternal(boolean announce) {
        // The flag is set first so the tasks started below see an active event on their first run.
        eventActive = true;

        if (getConfig().getBoolean("bossbar.enabled", true)) {
            // Any previous bar is emptied before a new one is created. This keeps a restart, such
            // as during reload, from leaving an old bar visible to players.
            if (eventBossBar != null) eventBossBar.removeAll();

            String title = color(getConfig().getString("bossbar.title", "&d\ued91 &fMINI EVENT &dAKTYWNY &d\ued91"));

            BarColor col;
            // An invalid or missing enum name falls back to PURPLE, and likewise to SOLID for the
            // style below, instead of aborting the start.
            try {
                col = BarColor.valueOf(getConfig().getString("bossbar.color", "PURPLE"));
            } catch (Exception e) {
                col = BarColor.PURPLE;
            }

            BarStyle sty;
            try {
                sty = BarStyle.valueOf(getConfig().getString("bossbar.style", "SOLID"));
            } catch (Exception e) {
                sty = BarStyle.SOLID;
            }

            eventBossBar = Bukkit.createBossBar(title, col, sty);
            // The configured progress is clamped because a boss bar accepts only 0..1. For
            // example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            eventBossBar.setProgress(Math.min(1.0, Math.max(0.0, getConfig().getDouble("bossbar.progress", 1.0))));
            eventBossBar.setVisible(true);

            // Only players online now are added here. Players who join later are added by onJoin
            // while the event is active.
            for (Player p : Bukkit.getOnlinePlayers()) {
                eventBossBar.addPlayer(p);
            }
        }

        // Both tasks start even when the boss bar is disabled. Each start method cancels its own
        // earlier task first, so repeated starts do not stack timers.
        startSpawner();
        startActionBarTask();

        if (announce) {
            String msg = getConfig().getString("messages.event-started", "&aMINI EVENT wlaczony!");
            Bukkit.broadcastMessage(prefix() + color(msg));
        }
    }

    private void stopEventInternal(boolean announce) {
        // Every resource is null-checked, so calling this when nothing is running (as onDisable
        // may) only clears the flag.
        eventActive = false;
        if (spawnerTask != null) { spawnerTask.cancel(); spawnerTask = null; }
        if (actionBarTask != null) { actionBarTask.cancel(); actionBarTask = null; }
        // The bar is removed from all players and dropped. The next start creates a fresh one with
        // the then-current config.
        if (eventBossBar != null) {
            eventBossBar.removeAll();
            eventBossBar.setVisible(false);
            eventBossBar = null;
        }
        if (announce) {
            String msg = getConfig().getString("messages.event-stopped", "&cMINI EVENT wylaczony.");
            Bukkit.broadcastMessage(prefix() + color(msg));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Players who join during a running event get the bar. The null check covers
        // bossbar.enabled being false.
        if (eventActive && eventBossBar != null) {
            eventBossBar.addPlayer(e.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // The quitting player is removed from the bar, whether or not the event is still active.
        if (eventBossBar != null) {
            eventBossBar.removePlayer(e.getPlayer());
        }
    }

    private void setupGlowTeam() {
        // When glowing is disabled this returns without touching glowTeam, so a team set earlier
        // stays in the field.
        if (!getConfig().getBoolean("glowing.enabled", true)) return;

        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        String name = "kacper_glow";
        // An existing team with this name is reused, so reloads and restarts do not fail on a
        // duplicate registration.
        glowTeam = sb.getTeam(name);
        if (glowTeam == null) {
            glowTeam = sb.registerNewTeam(name);
        }
        // Team members do not push each other, so glowing shard items are not shoved around by
        // collisions.
        glowTeam.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
        try {
            // An unknown colour name falls back to AQUA.
            glowTeam.setColor(ChatColor.valueOf(getConfig().getString("glowing.color", "AQUA")));
        } catch (Exception e) {
            glowTeam.setColor(ChatColor.AQUA);
        }
    }

    private void applyGlow(Item item) {
        if (!getConfig().getBoolean("glowing.enabled", true)) return;
        // This is a lazy retry in case setup failed or glowing was off during onEnable. The second
        // check stops here if glowing is still unavailable.
        if (glowTeam == null) setupGlowTeam();
        if (glowTeam == null) return;

        item.setGlowing(true);
        // Entities join a scoreboard team by their UUID string. Membership is what gives the glow
        // outline the team's colour.
        glowTeam.addEntry(item.getUniqueId().toString());
    }

    @EventHandler
    public void onItemSpawn(ItemSpawnEvent e) {
        // This catches shards that reach the world by any path, such as player drops, not only the
        // spawner.
        Item item = e.getEntity();
        if (isShard(item.getItemStack())) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The glow is applied 2 ticks later, and only if the entity still exists. If
                    // the item was picked up, merged or removed in between, isValid is false and
                    // nothing happens.
                    if (item.isValid()) applyGlow(item);
                }
            }.runTaskLater(this, 2L);
        }
    }

    private void startActionBarTask() {
        // The task shows each player the distance to the nearest shard. All settings except the
        // interval are read on every run, so a config reload changes the text and range without
        // restarting the task.
        if (!getConfig().getBoolean("actionbar.enabled", true)) return;
        if (actionBarTask != null) actionBarTask.cancel();

        int interval = getConfig().getInt("actionbar.update-interval-ticks", 20);

        actionBarTask = new BukkitRunnable() {
            @Override
            public void run() {
                // With only-when-event-active on and no event, each run does nothing but the task
                // stays scheduled. stopEventInternal also cancels it.
                if (!eventActive && getConfig().getBoolean("actionbar.only-when-event-active", true)) {
                    return;
                }

                String worldName = getConfig().getString("world", "rtp");
                double maxDist = getConfig().getDouble("actionbar.max-distance", 80.0);

                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Only players in the configured world are updated, and the world name is
                    // compared case-insensitively.
                    if (!player.getWorld().getName().equalsIgnoreCase(worldName)) continue;

                    Item nearest = null;
                    double nDist = Double.MAX_VALUE;

                    // Every item entity in the player's world is scanned on each run for each
                    // player, so the cost grows with players times dropped items.
                    for (Item item : player.getWorld().getEntitiesByClass(Item.class)) {
                        if (!isShard(item.getItemStack())) continue;
                        double d = player.getLocation().distance(item.getLocation());
                        // Items farther than max-distance are ignored. The "none" text therefore
                        // appears even when shards exist beyond that range.
                        if (d < nDist && d <= maxDist) {
                            nDist = d;
                            nearest = item;
                        }
                    }

                    if (nearest != null) {
                        // The distance is rounded up for display, so 12.1 blocks shows as 13 and
                        // 12.0 stays 12.
                        int dist = (int) Math.ceil(nDist);
                        String text = getConfig().getString("actionbar.text",
                                "&bNajblizsza puszka: &e%distance% &fkratek");
                        text = text.replace("%distance%", String.valueOf(dist));
                        player.sendActionBar(color(text));
                    } else {
                        String noneText = getConfig().getString("actionbar.text-none",
                                "&7Nie ma puszek w poblizu...");
                        player.sendActionBar(color(noneText));
                    }
                }
            }
        };
        // The first run comes after 40 ticks (two seconds), then every interval ticks. The default
        // of 20 ticks updates about once a second.
        actionBarTask.runTaskTimer(this, 40L, interval);
    }

    private void startSpawner() {
        // Any previous spawner is cancelled so restarts and reloads keep a single spawning timer.
        if (spawnerTask != null) spawnerTask.cancel();
        int intervalSeconds = getConfig().getInt("spawn-interval-seconds", 300);
        // Seconds are converted to game ticks at 20 per second. For example, the default 300 s
        // gives 6000 ticks between spawns.
        int ticks = intervalSeconds * 20;

        spawnerTask = new BukkitRunnable() {
            @Override
            public void run() {
                // With spawn-only-when-active on, runs during an inactive event are skipped. The
                // task itself keeps running until stopEventInternal cancels it.
                if (getConfig().getBoolean("spawn-only-when-active", true) && !eventActive) {
                    return;
                }
                spawnShards();
            }
        };
        // The first spawn happens 100 ticks (five seconds) after start, then once per interval.
        spawnerTask.runTaskTimer(this, 100L, ticks);
    }

    private void spawnShards() {
        String worldName = getConfig().getString("world", "rtp");
        World world = Bukkit.getWorld(worldName);
        // An unloaded or misnamed world only logs a warning, and that spawn round places nothing.
        if (world == null) {
            getLogger().warning("Swiat " + worldName + " nie istnieje!");
            return;
        }

        int amount = getConfig().getInt("spawn-amount", 8);
        int radius = getConfig().getInt("spawn-radius", 1500);
        int minY = getConfig().getInt("min-y", 60);
        int maxY = getConfig().getInt("max-y", 120);

        int spawned = 0;
        for (int i = 0; i < amount; i++) {
            // Columns are drawn from a square around coordinate 0,0, not around the world spawn.
            // nextInt(2r) - r spans -r..r-1, so r = 1500 gives -1500..1499 on each axis.
            int x = random.nextInt(radius * 2) - radius;
            int z = random.nextInt(radius * 2) - radius;
            // y is drawn from minY..maxY-1. Math.max keeps the nextInt bound positive when maxY <=
            // minY; y is then always minY and the attempt is discarded below.
            int y = minY + random.nextInt(Math.max(1, maxY - minY));

            // Step down until an air block is found
            Location loc = new Location(world, x, y, z);
            // The start block counts if it is already air. If no air turns up above minY, the
            // attempt is dropped, so spawned can end up lower than amount.
            while (y > minY && world.getBlockAt(x, y, z).getType() != Material.AIR) {
                y--;
                loc = new Location(world, x, y, z);
            }
            if (y > minY) {
                ItemStack item = createShardItem(1);
                // The drop is aimed at the centre of the found block, from which dropItemNaturally
                // scatters it slightly.
                Item dropped = world.dropItemNaturally(loc.getBlock().getLocation().add(0.5, 0.5, 0.5), item);
                applyGlow(dropped);
                spawned++;
            }
        }
        // The log reports successful drops, not attempts. For example, 8 attempts with 3 solid
        // columns log 5.
        getLogger().info("Zespawnowano " + spawned + " puszek na " + worldName);
    }

    public ItemStack createShardItem(int amount) {
        FileConfiguration c = getConfig();
        // Material.valueOf throws on an unknown name, so a bad shard-item.material makes creating
        // a shard fail wherever it is called.
        Material mat = Material.valueOf(c.getString("shard-item.material", "PRISMARINE_SHARD"));
        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(c.getString("shard-item.name", "&b&lPUSZKA ENERGY")));
            List<String> lore = new ArrayList<>();
            for (String l : c.getStringList("shard-item.lore")) {
                lore.add(color(l));
            }
            meta.setLore(lore);

            // Custom model data is set only when the key exists, so items from a config without it
            // keep the default model.
            if (c.contains("shard-item.custom-model-data")) {
                meta.setCustomModelData(c.getInt("shard-item.custom-model-data"));
            }
            // This byte marker is the sole thing isShard checks. The name, lore and material can
            // change in config without breaking recognition of items already handed out, as long
            // as the marker key stays the same.
            meta.getPersistentDataContainer().set(shardKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    public ItemStack createKeyItem(int amount) {
        FileConfiguration c = getConfig();
        // As with shards, an unknown key-item.material name throws.
        Material mat = Material.valueOf(c.getString("key-item.material", "TRIPWIRE_HOOK"));
        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(c.getString("key-item.name", "&6&lKLUCZ EVENTOWY")));
            List<String> lore = new ArrayList<>();
            for (String l : c.getStringList("key-item.lore")) {
                lore.add(color(l));
            }
            meta.setLore(lore);

            if (c.contains("key-item.custom-model-data")) {
                meta.setCustomModelData(c.getInt("key-item.custom-model-data"));
            }
            // The key marker is what isKey and therefore onKeyUse rely on.
            meta.getPersistentDataContainer().set(keyKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    public boolean isKey(ItemStack item) {
        // Only the presence of the marker counts, not its value, the material or the name. Null
        // and meta-less stacks give false.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(keyKey, PersistentDataType.BYTE);
    }

    public void removeOneKey(Player p) {
        // One key is taken from the first slot holding a key, in getContents order. The edited
        // array is then written back.
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            if (isKey(it)) {
                // A last key is replaced by null rather than left as a zero-sized stack.
                if (it.getAmount() <= 1) contents[i] = null;
                else it.setAmount(it.getAmount() - 1);
                break;
            }
        }
        p.getInventory().setContents(contents);
    }

    public boolean isShard(ItemStack item) {
        // The same presence-only test as isKey, made against the shard marker.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(shardKey, PersistentDataType.BYTE);
    }

    public int countShards(Player p) {
        // The total sums stack amounts over every slot that getContents returns. For example,
        // stacks of 10 and 7 give 17.
        int count = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            if (isShard(item)) count += item.getAmount();
        }
        return count;
    }

    public void removeShards(Player p, int amount) {
        // Shards are drained in slot order until the amount is covered. Callers check countShards
        // first. For example, removing 15 from stacks of 10 and 7 clears the first stack and
        // leaves 2 in the second.
        int toRemove = amount;
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (isShard(item)) {
                int a = Math.min(toRemove, item.getAmount());
                item.setAmount(item.getAmount() - a);
                toRemove -= a;
                // Emptied slots are set to null so the write-back below clears them.
                if (item.getAmount() <= 0) contents[i] = null;
                if (toRemove <= 0) break;
            }
        }
        // Changes go back through setContents, so amounts edited on the array's stacks and the
        // null slots both take effect.
        p.getInventory().setContents(contents);
    }

    public void openMainGui(Player p) {
        // The title is translated here exactly as onInventoryClick translates it, because that
        // handler recognises this menu only by comparing titles.
        String title = color(getConfig().getString("gui.title", "&8\u00bb &d\u1d0b\u1d00\u1d04\u1d18\u1d07\u0280\u1d07\u1d20\u1d07\u0274\u1d1b &8\u00ab"));
        int size = getConfig().getInt("gui.size", 27);
        // A fresh inventory is built on every open, so counts shown in lore are a snapshot taken
        // at open time.
        Inventory inv = Bukkit.createInventory(null, size, title);

        ItemStack filler = createGuiItem(
                Material.valueOf(getConfig().getString("gui.filler.material", "GRAY_STAINED_GLASS_PANE")),
                color(getConfig().getString("gui.filler.name", " ")), null);
        // Every slot is filled first, then borders and buttons overwrite their slots, so no slot
        // stays empty.
        for (int i = 0; i < size; i++) inv.setItem(i, filler);

        if (getConfig().getBoolean("gui.border.enabled", true)) {
            ItemStack border = createGuiItem(
                    Material.valueOf(getConfig().getString("gui.border.material", "BLACK_STAINED_GLASS_PANE")),
                    color(getConfig().getString("gui.border.name", " ")), null);
            // These indices are the top and bottom rows of a 3-by-9 layout plus slots 9 and 17 on
            // the middle row's edges. Indices at or beyond size are skipped, so a 9-slot menu gets
            // only 0..8.
            for (int s : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}) {
                if (s < size) inv.setItem(s, border);
            }
        }

        int needed = getConfig().getInt("shards-for-key", 15);
        int threshold = getConfig().getInt("server-threshold", 500);
        int playerShards = countShards(p);

        // Button slots and their defaults must match those read in onInventoryClick; otherwise
        // clicks land on the wrong action.
        int exchangeSlot = getConfig().getInt("gui.exchange.slot", 11);
        List<String> exchangeLore = replacePlaceholders(getConfig().getStringList("gui.exchange.lore"), needed, playerShards, threshold);
        inv.setItem(exchangeSlot,
                createGuiItem(Material.valueOf(getConfig().getString("gui.exchange.material", "TRIPWIRE_HOOK")),
                        color(getConfig().getString("gui.exchange.name")), exchangeLore));

        int depositSlot = getConfig().getInt("gui.deposit.slot", 13);
        List<String> depositLore = replacePlaceholders(getConfig().getStringList("gui.deposit.lore"), needed, playerShards, threshold);
        inv.setItem(depositSlot,
                createGuiItem(Material.valueOf(getConfig().getString("gui.deposit.material", "HOPPER")),
                        color(getConfig().getString("gui.deposit.name")), depositLore));

        int infoSlot = getConfig().getInt("gui.info.slot", 15);
        List<String> infoLore = replacePlaceholders(getConfig().getStringList("gui.info.lore"), needed, playerShards, threshold);
        inv.setItem(infoSlot,
                createGuiItem(Material.valueOf(getConfig().getString("gui.info.material", "BOOK")),
                        color(getConfig().getString("gui.info.name")), infoLore));

        int closeSlot = getConfig().getInt("gui.close.slot", 22);
        inv.setItem(closeSlot,
                createGuiItem(Material.valueOf(getConfig().getString("gui.close.material", "BARRIER")),
                        color(getConfig().getString("gui.close.name")), null));

        p.openInventory(inv);
    }

    private List<String> replacePlaceholders(List<String> lore, int needed, int playerShards, int threshold) {
        // Four tokens are replaced and then colour codes are translated. With 7 held and 15
        // needed, "%player_shards%/%needed%" becomes "7/15". The server count is read from the
        // field at call time.
        List<String> result = new ArrayList<>();
        for (String l : lore) {
            l = l.replace("%needed%", String.valueOf(needed))
                    .replace("%player_shards%", String.valueOf(playerShards))
                    .replace("%server_shards%", String.valueOf(serverShards))
                    .replace("%threshold%", String.valueOf(threshold));
            result.add(color(l));
        }
        return result;
    }

    /**
     * Lore is applied only when the list is non-null and non-empty, so filler and close buttons
     * carry none.
     */
    private ItemStack createGuiItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null && !lore.isEmpty()) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Menus carry no marker other than their title. This handler rebuilds each title exactly
        // as the open methods do and matches on equality.
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        String mainTitle = color(getConfig().getString("gui.title", "&8\u00bb &d\u1d0b\u1d00\u1d04\u1d18\u1d07\u0280\u1d07\u1d20\u1d07\u0274\u1d1b &8\u00ab"));
        String confirmTitle = color(getConfig().getString("confirm-gui.title",
                "&8\u00bb &b\u1d05\u1d0f\u029f\u1d00\u1d05\u1d0f\u1d21\u1d00\u0274\u026a\u1d07 \u1d0b\u1d0f\u0274\u1d1b\u1d00 &8\u00ab"));
        String infoTitle = color(getConfig().getString("eventinfo-gui.title",
                "&8\u00bb &d\u1d07\u1d20\u1d07\u0274\u1d1b \u026a\u0274\ua730\u1d0f &8\u00ab"));

        String viewTitle = e.getView().getTitle();

        if (viewTitle.equals(mainTitle)) {
            // The click is cancelled before any checks, so nothing can be taken out of the menu,
            // and clicks on empty slots are then ignored.
            e.setCancelled(true);
            if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;

            // The raw slot numbers the menu's slots first, so a click in the player's own inventory
            // below never matches a button.
            int slot = e.getRawSlot();
            int exchangeSlot = getConfig().getInt("gui.exchange.slot", 11);
            int depositSlot = getConfig().getInt("gui.deposit.slot", 13);
            int infoSlot = getConfig().getInt("gui.info.slot", 15);
            int closeSlot = getConfig().getInt("gui.close.slot", 22);

            if (slot == exchangeSlot) {
                // The exchange runs first, and its result message is sent before the menu closes.
                handleExchange(p);
                p.closeInventory();
            } else if (slot == depositSlot) {
                // With confirmation on, the deposit waits for the confirm menu. Without it, all
                // shards are deposited at once.
                if (getConfig().getBoolean("confirm-gui.enabled", true)) {
                    openConfirmGui(p);
                } else {
                    handleDeposit(p);
                    p.closeInventory();
                }
            } else if (slot == infoSlot) {
                // The info button only prints chat lines, and the menu stays open.
                p.sendMessage(prefix() + color("&7Twoje puszki: &e" + countShards(p)));
                p.sendMessage(prefix() + color("&7Konto serwera: &e" + serverShards
                        + "&7/&e" + getConfig().getInt("server-threshold")));
            } else if (slot == closeSlot) {
                p.closeInventory();
            }
        } else if (viewTitle.equals(confirmTitle)) {
            // In the confirm menu, confirming deposits every shard held at click time, and
            // cancelling reopens the main menu.
            e.setCancelled(true);
            if (e.getCurrentItem() == null) return;
            int confirmSlot = getConfig().getInt("confirm-gui.confirm-slot", 11);
            int cancelSlot = getConfig().getInt("confirm-gui.cancel-slot", 15);
            if (e.getRawSlot() == confirmSlot) {
                handleDeposit(p);
                p.closeInventory();
            } else if (e.getRawSlot() == cancelSlot) {
                openMainGui(p);
            }
        } else if (viewTitle.equals(infoTitle)) {
            // In the info menu, only the close slot reacts. All other clicks are just cancelled.
            e.setCancelled(true);
            int closeSlot = getConfig().getInt("eventinfo-gui.close.slot", 22);
            if (e.getRawSlot() == closeSlot) p.closeInventory();
        }
    }

    private void openConfirmGui(Player p) {
        // This title must also equal confirmTitle in onInventoryClick for clicks in this menu to
        // be handled.
        String title = color(getConfig().getString("confirm-gui.title",
                "&8\u00bb &b\u1d05\u1d0f\u029f\u1d00\u1d05\u1d0f\u1d21\u1d00\u0274\u026a\u1d07 \u1d0b\u1d0f\u0274\u1d1b\u1d00 &8\u00ab"));
        int size = getConfig().getInt("confirm-gui.size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        ItemStack filler = createGuiItem(
                Material.valueOf(getConfig().getString("gui.filler.material", "GRAY_STAINED_GLASS_PANE")),
                " ", null);
        for (int i = 0; i < size; i++) inv.setItem(i, filler);

        if (getConfig().getBoolean("gui.border.enabled", true)) {
            ItemStack border = createGuiItem(
                    Material.valueOf(getConfig().getString("gui.border.material", "BLACK_STAINED_GLASS_PANE")),
                    " ", null);
            for (int s : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}) {
                if (s < size) inv.setItem(s, border);
            }
        }

        // The lore shows the count at open time. handleDeposit counts again on confirm, so the
        // deposited amount follows the inventory at that moment.
        int shards = countShards(p);
        // The empty string serves as a blank spacer line between the lore lines.
        List<String> confirmLore = List.of(
                color("&8\u203a &7Wplacisz &e" + shards + " &7puszek"),
                color("&8\u203a &7na konto serwerowe"),
                "",
                color("&8\u203a &aKliknij aby potwierdzic"));

        // The confirm and cancel slots use the same keys and defaults as the click handler.
        inv.setItem(getConfig().getInt("confirm-gui.confirm-slot", 11),
                createGuiItem(Material.LIME_STAINED_GLASS_PANE,
                        color(getConfig().getString("confirm-gui.confirm-name", "&a&lPOTWIERDZ")),
                        confirmLore));

        inv.setItem(getConfig().getInt("confirm-gui.cancel-slot", 15),
                createGuiItem(Material.RED_STAINED_GLASS_PANE,
                        color(getConfig().getString("confirm-gui.cancel-name", "&c&lANULUJ")),
                        List.of(color("&8\u203a &7Powrot do menu"))));

        p.openInventory(inv);
    }

    private void giveOrDrop(Player p, ItemStack item) {
        // What does not fit in the inventory drops at the player's feet instead of being lost.
        for (ItemStack left : p.getInventory().addItem(item).values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), left);
        }
    }

    private void handleExchange(Player p) {
        // At least shards-for-key shards are required. For example, with 15 needed and 20 held, 15
        // are removed, 5 remain and one key is added.
        int needed = getConfig().getInt("shards-for-key", 15);
        int has = countShards(p);
        // Below the requirement, nothing is removed and the player is told how many are needed and
        // held.
        if (has < needed) {
            String msg = getConfig().getString("messages.not-enough-shards",
                    "&cPotrzebujesz &e%needed% &cpuszek. Masz: &e%has%");
            msg = msg.replace("%needed%", String.valueOf(needed))
                    .replace("%has%", String.valueOf(has));
            p.sendMessage(prefix() + color(msg));
            return;
        }
        removeShards(p, needed);
        giveOrDrop(p, createKeyItem(1));

        String m = getConfig().getString("messages.exchanged",
                "&aWymieniles &e%amount% &apuszek na &6Klucz Eventowy&a!");
        m = m.replace("%amount%", String.valueOf(needed));
        p.sendMessage(prefix() + color(m));
    }

    private void handleDeposit(Player p) {
        // A deposit takes every shard the player holds. With none, only a message is sent and the
        // counter is untouched.
        int has = countShards(p);
        if (has <= 0) {
            p.sendMessage(prefix() + color(getConfig().getString("messages.deposit-empty",
                    "&cNie masz zadnych puszek do wplaty.")));
            return;
        }
        removeShards(p, has);
        serverShards += has;
        // The counter is saved before messages and reward checks, so a crash after this point does
        // not lose the deposit.
        saveData();

        String msg = getConfig().getString("messages.deposited",
                "&aWplaciles &e%amount% &apuszek na konto serwerowe.");
        msg = msg.replace("%amount%", String.valueOf(has));
        p.sendMessage(prefix() + color(msg));

        String bal = getConfig().getString("messages.current-balance",
                "&7Aktualny stan konta: &e%server%&7/&e%threshold%");
        bal = bal.replace("%server%", String.valueOf(serverShards))
                .replace("%threshold%", String.valueOf(getConfig().getInt("server-threshold")));
        p.sendMessage(prefix() + color(bal));

        // The threshold check runs after every deposit, so the payout fires on the deposit that
        // crosses it.
        checkServerReward();
    }

    private void checkServerReward() {
        int threshold = getConfig().getInt("server-threshold", 500);
        // Nothing happens below the threshold, and reaching it exactly counts.
        if (serverShards < threshold) return;

        int keysToGive = getConfig().getInt("server-reward-keys", 1);
        String msg = getConfig().getString("server-reward-message",
                "&dEVNEDEX &8\u00bb &fSerwer uzbieral puszki!");
        // %amount% in the broadcast stands for the threshold, not for any single deposit.
        msg = msg.replace("%amount%", String.valueOf(threshold));
        Bukkit.broadcastMessage(color(msg));

        // Every online player gets server-reward-keys keys, not only the depositor. Keys that do
        // not fit drop at the player's feet.
        for (Player p : Bukkit.getOnlinePlayers()) {
            giveOrDrop(p, createKeyItem(keysToGive));
            p.sendMessage(prefix() + color(getConfig().getString("messages.received-key",
                    "&aOtrzymales &6Klucz Eventowy!")));
        }
        // The threshold is subtracted once per call, so 520 with a threshold of 500 leaves 20. A
        // counter at 1100 drops to 600 and pays again only on the next deposit.
        serverShards -= threshold;
        saveData();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The admin branch comes first. Player commands below need a Player sender and the
        // evnedex.use permission.
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("adminmini-event") || cmd.equals("ame") || cmd.equals("adminevent") || cmd.equals("minievent")) {
            // Every admin subcommand, including status, needs evnedex.admin.
            if (!sender.hasPermission("evnedex.admin")) {
                sender.sendMessage(prefix() + color(getConfig().getString("messages.no-permission", "&cNie masz permisji!")));
                return true;
            }
            if (args.length == 0) {
                sendAdminHelp(sender);
                return true;
            }
            // Subcommands are matched case-insensitively, and an unknown one falls through to the
            // help text.
            switch (args[0].toLowerCase()) {
                case "start":
                    // Start and stop refuse to repeat the current state, which avoids duplicate
                    // broadcasts and resets the boss bar only when needed.
                    if (eventActive) {
                        sender.sendMessage(prefix() + color(getConfig().getString("messages.event-already-active", "&eEvent juz jest aktywny!")));
                        return true;
                    }
                    startEventInternal(true);
                    sender.sendMessage(prefix() + color("&aEvent wlaczony + bossbar."));
                    break;
                case "stop":
                    if (!eventActive) {
                        sender.sendMessage(prefix() + color(getConfig().getString("messages.event-already-stopped", "&eEvent juz jest wylaczony!")));
                        return true;
                    }
                    stopEventInternal(true);
                    sender.sendMessage(prefix() + color("&cEvent wylaczony."));
                    break;
                case "reload":
                    // Reload stops a running event silently, rereads config and rebuilds the glow
                    // team colour. It then restarts with new intervals, boss bar and texts, and
                    // players see no start or stop announcement.
                    boolean was = eventActive;
                    if (was) stopEventInternal(false);
                    reloadConfig();
                    setupGlowTeam();
                    if (was) startEventInternal(false);
                    sender.sendMessage(prefix() + color(getConfig().getString("messages.reloaded", "&aConfig przeladowany.")));
                    break;
                case "status":
                    if (eventActive) {
                        sender.sendMessage(prefix() + color(getConfig().getString("messages.event-status-on", "&aStatus: &2AKTYWNY")));
                    } else {
                        sender.sendMessage(prefix() + color(getConfig().getString("messages.event-status-off", "&cStatus: &4WYLACZONY")));
                    }
                    sender.sendMessage(prefix() + color("&7Konto serwera: &e" + serverShards
                            + "&7/&e" + getConfig().getInt("server-threshold")));
                    break;
                case "spawn":
                    // A manual spawn ignores eventActive and spawn-only-when-active, and still
                    // reports success when the world is missing (the warning only goes to the
                    // log).
                    spawnShards();
                    sender.sendMessage(prefix() + color("&aZespawnowano puszki!"));
                    break;
                case "give":
                    if (!(sender instanceof Player)) { sender.sendMessage("Tylko gracz."); return true; }
                    Player me = (Player) sender;
                    String type = "puszka";
                    int giveAmount = 1;

                    // Argument forms: "give" gives 1 shard, "give 5" gives 5 shards, "give klucz
                    // 3" gives 3 keys, and "give key" gives 1 key. A second word that is neither a
                    // known type nor a number, or an amount that is not a number, prints usage.
                    if (args.length >= 2) {
                        String arg = args[1].toLowerCase();
                        try {
                            if (arg.equals("klucz") || arg.equals("key") || arg.equals("keys")) {
                                type = "klucz";
                                giveAmount = args.length >= 3 ? Integer.parseInt(args[2]) : 1;
                            } else if (arg.equals("puszka") || arg.equals("puszki") || arg.equals("shard") || arg.equals("can")) {
                                type = "puszka";
                                giveAmount = args.length >= 3 ? Integer.parseInt(args[2]) : 1;
                            } else {
                                giveAmount = Integer.parseInt(args[1]);
                            }
                        } catch (NumberFormatException e) {
                            me.sendMessage(prefix() + color("&cUzycie: /adminmini-event give [puszka|klucz] [ilosc]"));
                            return true;
                        }
                    }

                    if (type.equals("klucz")) {
                        // The amount goes into a single ItemStack, and whatever does not fit drops
                        // at the admin's feet.
                        giveOrDrop(me, createKeyItem(giveAmount));
                        me.sendMessage(prefix() + color("&aDostales &e" + giveAmount + " &6Klucz(y) Eventowy/e&a."));
                    } else {
                        giveOrDrop(me, createShardItem(giveAmount));
                        me.sendMessage(prefix() + color("&aDostales &e" + giveAmount + " &apuszek."));
                    }
                    break;
                case "set":
                    if (args.length < 2) {
                        sender.sendMessage(prefix() + color("&c/adminmini-event set <ilosc>"));
                        return true;
                    }
                    // The counter is overwritten without a reward check, so a value at or over the
                    // threshold pays out only on the next deposit. A value that is not a number
                    // prints the usage line and leaves the counter as it was.
                    try { serverShards = Integer.parseInt(args[1]); } catch (NumberFormatException e) {
                        sender.sendMessage(prefix() + color("&c/adminmini-event set <ilosc>"));
                        return true;
                    }
                    saveData();
                    sender.sendMessage(prefix() + color("&aKonto ustawione na &e" + serverShards));
                    break;

                case "setpreview":
                    if (!(sender instanceof Player)) { sender.sendMessage("Tylko gracz."); return true; }
                    Player admin = (Player) sender;
                    // A clone of the admin's location, including yaw and pitch, is stored so later
                    // player movement does not shift the preview.
                    previewLocation = admin.getLocation().clone();
                    saveData();
                    refreshPreviewDisplay();
                    sender.sendMessage(prefix() + color("&a\u1d1c\ua731\u1d1b\u1d00\u1d21\u026a\u1d0f\u0274\u1d0f \u1d0d\u026a\u1d07\u1d0a\ua731\u1d04\u1d07 \u1d18\u1d0f\u1d05\u0262\u029f\u1d00\u1d05\u1d1c \u1d05\u0280\u1d0f\u1d18\u1d1c \ua731\u1d0b\u0280\u1d22\u028f\u0274\u1d07\u1d0b!"));
                    break;
                case "clearpreview":
                    clearPreviewDisplay();
                    // The preview section is nulled explicitly because saveData writes preview
                    // keys only while a location exists. Without this, the old spot would return
                    // after a restart.
                    previewLocation = null;
                    if (dataConfig != null) {
                        dataConfig.set("preview", null);
                        saveData();
                    }
                    sender.sendMessage(prefix() + color("&c\u1d1c\ua731\u1d1c\u0274\u026a\u1d07\u1d1b\u1d0f \u1d0d\u026a\u1d07\u1d0a\ua731\u1d04\u1d07 \u1d18\u1d0f\u1d05\u0262\u029f\u1d00\u1d05\u1d1c \u1d05\u0280\u1d0f\u1d18\u1d1c."));
                    break;

                default:
                    sendAdminHelp(sender);
            }
            return true;
        }

        // Player commands reject the console with a plain message before the permission check.
        if (!(sender instanceof Player)) { sender.sendMessage(getConfig().getString("messages.only-player", "Tylko gracz.")); return true; }
        Player p = (Player) sender;
        if (!p.hasPermission("evnedex.use")) {
            p.sendMessage(prefix() + color(getConfig().getString("messages.no-permission", "&cNie masz permisji!")));
            return true;
        }
        // Any of these names opens the exchange menu.
        if (cmd.equals("wymianaevent") || cmd.equals("wevent") || cmd.equals("odlamki") || cmd.equals("event") || cmd.equals("puszki")) {
            openMainGui(p);
            return true;
        }
        if (cmd.equals("eventinfo") || cmd.equals("einfo")) {
            openEventInfoGui(p);
            return true;
        }
        // This returns true in every case, so the command's usage text is never shown for
        // unmatched names.
        return true;
    }

    private void sendAdminHelp(CommandSender s) {
        // The help text is a fixed set of coloured lines and does not depend on config.
        s.sendMessage(color("&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500&r &dADMIN MINI-EVENT &8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        s.sendMessage(color("&e/adminmini-event start   &7- wlacz event + bossbar"));
        s.sendMessage(color("&e/adminmini-event stop    &7- wylacz event"));
        s.sendMessage(color("&e/adminmini-event reload  &7- przeladuj config"));
        s.sendMessage(color("&e/adminmini-event status  &7- status eventu"));
        s.sendMessage(color("&e/adminmini-event spawn   &7- reczny spawn puszek"));
        s.sendMessage(color("&e/adminmini-event give [n]           &7- daj puszki"));
        s.sendMessage(color("&e/adminmini-event give puszka [n]    &7- daj puszki"));
        s.sendMessage(color("&e/adminmini-event give klucz [n]     &7- daj klucze"));
        s.sendMessage(color("&e/adminmini-event set <n>            &7- ustaw konto serwera"));
        s.sendMessage(color("&e/adminmini-event setpreview         &7- \u1d1c\ua731\u1d1b\u1d00\u1d21 \u1d0d\u026a\u1d07\u1d0a\ua731\u1d04\u1d07 \u1d18\u1d0f\u1d05\u0262\u029f\u1d00\u1d05\u1d1c \u1d05\u0280\u1d0f\u1d18\u1d1c (%)"));
        s.sendMessage(color("&e/adminmini-event clearpreview       &7- \u1d1c\ua731\u1d1c\u0274 \u1d18\u1d0f\u1d05\u0262\u029f\u1d00\u1d05 \u1d05\u0280\u1d0f\u1d18\u1d1c"));
        s.sendMessage(color("&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
    }

    public void openEventInfoGui(Player p) {
        // This title must equal infoTitle in onInventoryClick, which handles only the close slot
        // for this menu.
        String title = color(getConfig().getString("eventinfo-gui.title",
                "&8\u00bb &d\u1d07\u1d20\u1d07\u0274\u1d1b \u026a\u0274\ua730\u1d0f &8\u00ab"));
        int size = getConfig().getInt("eventinfo-gui.size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        ItemStack filler = createGuiItem(
                Material.valueOf(getConfig().getString("eventinfo-gui.filler.material", "GRAY_STAINED_GLASS_PANE")),
                " ", null);
        for (int i = 0; i < size; i++) inv.setItem(i, filler);

        // Filler and border settings come from eventinfo-gui.* keys, separate from the main menu's
        // gui.* keys.
        if (getConfig().getBoolean("eventinfo-gui.border.enabled", true)) {
            ItemStack border = createGuiItem(
                    Material.valueOf(getConfig().getString("eventinfo-gui.border.material", "BLACK_STAINED_GLASS_PANE")),
                    " ", null);
            for (int s : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}) {
                if (s < size) inv.setItem(s, border);
            }
        }

        int needed = getConfig().getInt("shards-for-key", 15);
        int threshold = getConfig().getInt("server-threshold", 500);
        int playerShards = countShards(p);

        int howSlot = getConfig().getInt("eventinfo-gui.howto.slot", 4);
        List<String> howLore = replacePlaceholders(getConfig().getStringList("eventinfo-gui.howto.lore"),
                needed, playerShards, threshold);
        inv.setItem(howSlot,
                createGuiItem(Material.valueOf(getConfig().getString("eventinfo-gui.howto.material", "PAPER")),
                        color(getConfig().getString("eventinfo-gui.howto.name", "&eJak grac?")), howLore));

        int statusSlot = getConfig().getInt("eventinfo-gui.status.slot", 11);
        Material statusMat = Material.valueOf(getConfig().getString("eventinfo-gui.status.material", "BEACON"));
        List<String> statusLore;
        // The status lore is chosen by eventActive at open time, from lore-active or
        // lore-inactive.
        if (eventActive) {
            statusLore = replacePlaceholders(getConfig().getStringList("eventinfo-gui.status.lore-active"),
                    needed, playerShards, threshold);
        } else {
            statusLore = replacePlaceholders(getConfig().getStringList("eventinfo-gui.status.lore-inactive"),
                    needed, playerShards, threshold);
        }
        inv.setItem(statusSlot,
                createGuiItem(statusMat, color(getConfig().getString("eventinfo-gui.status.name", "&dStatus")), statusLore));

        int mySlot = getConfig().getInt("eventinfo-gui.player.slot", 13);
        ItemStack shardItem = createGuiItem(
                Material.valueOf(getConfig().getString("eventinfo-gui.player.material", "PRISMARINE_SHARD")),
                color(getConfig().getString("eventinfo-gui.player.name", "&bTwoje puszki")),
                replacePlaceholders(getConfig().getStringList("eventinfo-gui.player.lore"), needed, playerShards, threshold));
        // Custom model data is applied after creation because createGuiItem sets only the name and
        // lore.
        if (getConfig().contains("eventinfo-gui.player.custom-model-data")) {
            ItemMeta sm = shardItem.getItemMeta();
            if (sm != null) {
                sm.setCustomModelData(getConfig().getInt("eventinfo-gui.player.custom-model-data"));
                shardItem.setItemMeta(sm);
            }
        }
        inv.setItem(mySlot, shardItem);

        int serverSlot = getConfig().getInt("eventinfo-gui.server.slot", 15);
        inv.setItem(serverSlot,
                createGuiItem(Material.valueOf(getConfig().getString("eventinfo-gui.server.material", "GOLD_INGOT")),
                        color(getConfig().getString("eventinfo-gui.server.name", "&6Konto serwera")),
                        replacePlaceholders(getConfig().getStringList("eventinfo-gui.server.lore"),
                                needed, playerShards, threshold)));

        // The default 22 must stay equal to the one read by the click handler, or the close button
        // does nothing.
        int closeSlot = getConfig().getInt("eventinfo-gui.close.slot", 22);
        inv.setItem(closeSlot,
                createGuiItem(Material.valueOf(getConfig().getString("eventinfo-gui.close.material", "BARRIER")),
                        color(getConfig().getString("eventinfo-gui.close.name", "&cZamknij")), null));

        p.openInventory(inv);
    }

    private void sendEventInfo(Player p) {
        // This is the chat version of the info screen. It reads the same config numbers and live
        // counts as the menus.
        int needed = getConfig().getInt("shards-for-key", 15);
        int threshold = getConfig().getInt("server-threshold", 500);
        p.sendMessage("");
        p.sendMessage(color("&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500&r &dKACPEREVENT &8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        p.sendMessage("");
        p.sendMessage(color("&7  Na swiecie &bRTP &7respi\u0105 sie &bPuszki Energy"));
        p.sendMessage("");
        p.sendMessage(color("&8  \u203a &fWymiana: &e" + needed + " &7puszek \u2192 &6Klucz Eventowy"));
        p.sendMessage(color("&8  \u203a &fKonto serwera: &e" + serverShards + "&7/&e" + threshold));
        p.sendMessage(color("&8  \u203a &fTwoje puszki: &e" + countShards(p)));
        p.sendMessage(color("&8  \u203a &fEvent: " + (eventActive ? "&aAKTYWNY" : "&cWYLACZONY")));
        p.sendMessage("");
        p.sendMessage(color("&8  \u203a &e/wymianaevent &7- otwiera menu"));
        p.sendMessage(color("&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        p.sendMessage("");
    }

    /**
     * Every '&' becomes the section sign, so a literal ampersand in text also turns into a
     * formatting code. Null yields an empty string, so missing config texts show blank instead of
     * failing.
     */
    private String color(String s) { return s == null ? "" : s.replace('&', '\u00a7'); }
    /**
     * The prefix is read on every call, so a reload changes it at once.
     */
    private String prefix() { return color(getConfig().getString("prefix", "&8[&dEVNEDEX&8] &r")); }

    @EventHandler
    public void onKeyUse(PlayerInteractEvent e) {
        // The interact event fires once per hand. Filtering to the main hand keeps one click from
        // consuming two keys, and only right-clicks count.
        if (!getConfig().getBoolean("crates.enabled", true)) return;
        if (e.getHand() != EquipmentSlot.HAND) return;
        Action a = e.getAction();
        if (a != Action.RIGHT_CLICK_AIR && a != Action.RIGHT_CLICK_BLOCK) return;

        Player p = e.getPlayer();
        ItemStack inHand = p.getInventory().getItemInMainHand();
        if (!isKey(inHand)) return;

        // The event is cancelled before the busy check, so a key never performs its base item's
        // action, even when refused.
        e.setCancelled(true);

        // While the player's previous crate is still animating, the key is kept and only a message
        // is sent.
        if (openingCrates.contains(p.getUniqueId())) {
            p.sendMessage(prefix() + color("&c\u1d0a\u1d1c\u1d22 \u1d0f\u1d1b\u1d21\u026a\u1d07\u0280\u1d00\ua731\u1d22 \ua731\u1d0b\u0280\u1d22\u028f\u0274\u1d0b\u1d07!"));
            return;
        }

        // The key is taken before the animation starts. If the player quits mid-animation, the key
        // is spent and no reward is given.
        if (inHand.getAmount() <= 1) {
            p.getInventory().setItemInMainHand(null);
        } else {
            inHand.setAmount(inHand.getAmount() - 1);
        }

        // The crate centre is the middle of the top face of the clicked block, or just above the
        // player's feet when clicking air.
        if (e.getClickedBlock() != null) {
            startCrateAnimation(p, e.getClickedBlock().getLocation().add(0.5, 1.0, 0.5));
        } else {
            startCrateAnimation(p, p.getLocation().clone().add(0, 0.1, 0));
        }
    }

    private boolean isZnpcsAvailable() {
        // Both capitalisations of the plugin name are checked, and either one enables the NPC
        // path.
        return getServer().getPluginManager().getPlugin("ZNPCsPlus") != null
                || getServer().getPluginManager().getPlugin("znpcsplus") != null;
    }

    private void startCrateAnimation(Player p, Location center) {
        // The player is marked busy first, and every exit path below unmarks them, including the
        // null-world return here.
        openingCrates.add(p.getUniqueId());
        World w = center.getWorld();
        if (w == null) { openingCrates.remove(p.getUniqueId()); return; }

        // An unknown sound name falls back to the chest-open sound. The same pattern is used for
        // the spin and win sounds.
        try { w.playSound(center, Sound.valueOf(getConfig().getString("crates.sound-start", "BLOCK_CHEST_OPEN")), 1f, 1f); }
        catch (Exception ex) { w.playSound(center, Sound.BLOCK_CHEST_OPEN, 1f, 1f); }

        final double fallHeight = getConfig().getDouble("crates.fall-height", 5.0);
        final int animTicks = getConfig().getInt("crates.animation-ticks", 80);
        final int circleItems = getConfig().getInt("crates.circle-items", 8);
        final double radius = getConfig().getDouble("crates.circle-radius", 1.8);
        final boolean npcGlow = getConfig().getBoolean("crates.npc-glow", true);
        final String npcGlowColor = getConfig().getString("crates.npc-glow-color", "AQUA");
        final String npcSkin = getConfig().getString("crates.npc-name", "ExampleSkinUser");

        // The NPC id combines the first 8 characters of the player UUID with the current
        // millisecond. Crates opened at the same time do not collide in the registry, and the end
        // of the animation deletes the NPC by this id.
        final String npcId = "kacper_crate_" + p.getUniqueId().toString().substring(0, 8) + "_" + System.currentTimeMillis();

        // Spawn moving NPC using ZNPCsPlus
        final NpcEntry[] npcHolder = new NpcEntry[1];
        // The NPC entry sits in a one-element array and the flag is copied to a final below,
        // because the anonymous task can only capture effectively final locals.
        boolean tempUseZnpc = false;

        if (isZnpcsAvailable()) {
            try {
                NpcApi znpcsApi = NpcApiProvider.get();

                NpcType playerType = znpcsApi.getNpcTypeRegistry().getByName("player");
                if (playerType != null) {
                    // The NPC spawns fallHeight above the centre and faces the player's eyes. Yaw
                    // = atan2(-dx, dz) and pitch = -asin(dy) in degrees, so a player straight
                    // along +X gives dir (1,0,0) and yaw -90.
                    Location spawnLoc = center.clone().add(0, fallHeight, 0);
                    Vector dir = p.getEyeLocation().toVector().subtract(spawnLoc.toVector()).normalize();
                    float yaw = (float) Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));
                    float pitch = (float) Math.toDegrees(-Math.asin(dir.getY()));
                    NpcLocation npcLoc = new NpcLocation(spawnLoc.getX(), spawnLoc.getY(), spawnLoc.getZ(), yaw, pitch);

                    NpcEntry entry = znpcsApi.getNpcRegistry().create(npcId, w, playerType, npcLoc);
                    entry.setProcessed(true);
                    entry.setSave(false);
                    entry.setAllowCommandModification(false);

                    Npc npc = entry.getNpc();

                    // Clear hologram lines
                    try { npc.getHologram().clearLines(); } catch (Exception ignored) {}

                    // Set skin
                    try {
                        // Each cosmetic step has its own try, so a failed skin, glow or hand
                        // lookup leaves a plain NPC instead of dropping the NPC path.
                        SkinDescriptor skinDesc = znpcsApi.getSkinDescriptorFactory().createStaticDescriptor(npcSkin);
                        EntityProperty<SkinDescriptor> skinProp = znpcsApi.getPropertyRegistry().getByName("skin", SkinDescriptor.class);
                        if (skinProp != null) npc.setProperty(skinProp, skinDesc);
                    } catch (Exception ignored) {}

                    // Set glow via ZNPCsPlus
                    try {
                        EntityProperty<NamedColor> glowProp = znpcsApi.getPropertyRegistry().getByName("glow", NamedColor.class);
                        if (glowProp != null) {
                            // BLUE is the fallback when the configured name is not a NamedColor.
                            // The stands' own glow falls back to AQUA instead.
                            NamedColor colorVal = NamedColor.BLUE;
                            try { colorVal = NamedColor.valueOf(npcGlowColor.toUpperCase()); } catch (Exception ignored) {}
                            npc.setProperty(glowProp, colorVal);
                        }
                    } catch (Exception ignored) {}

                    // Equip hand
                    try {
                        // The first configured reward, or a diamond when none parse, is the item
                        // the NPC holds at the start.
                        List<ItemStack> rewards = buildDisplayRewards(16);
                        if (!rewards.isEmpty()) {
                            EntityProperty<ItemStack> handProp = znpcsApi.getPropertyRegistry().getByName("hand");
                            if (handProp != null) npc.setItemProperty(handProp, rewards.get(0).clone());
                        }
                    } catch (Exception ignored) {}

                    // The NPC path counts as active only after the entry is stored, so the task's
                    // checks on npcHolder and useZnpc agree.
                    npcHolder[0] = entry;
                    tempUseZnpc = true;
                }
            } catch (Throwable t) {
                // Catching Throwable also covers errors as well as exceptions, and the crate then
                // falls back to the stand-only animation.
                getLogger().warning("ZNPCsPlus NPC spawn failed: " + t.getMessage());
                tempUseZnpc = false;
            }
        }

        final boolean useZnpc = tempUseZnpc;
        // The display list is padded to at least circleItems entries, so index i below is always
        // in range.
        final List<ItemStack> displayRewards = buildDisplayRewards(circleItems);
        List<String> pctList = buildPercentLabels(circleItems);

        // Create circle ARMOR STANDS with percentage names
        final List<ArmorStand> stands = new ArrayList<>();
        for (int i = 0; i < circleItems; i++) {
            // The stands are spaced evenly around the circle. With 8 items, they sit 45 degrees
            // apart, so at radius 1.8 stand 0 is at (1.8, 0) and stand 2 at (0, 1.8) relative to
            // the centre.
            double angle = (2 * Math.PI / circleItems) * i;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location spawnLoc = center.clone().add(x, fallHeight, z);
            ArmorStand stand = (ArmorStand) w.spawnEntity(spawnLoc, EntityType.ARMOR_STAND);
            stand.setVisible(false);
            stand.setGravity(false);
            // Marker, invisible, gravity-less, invulnerable stands show only their name and
            // helmet, and cannot be hit, pushed or fall.
            stand.setMarker(true);
            stand.setSmall(true);
            stand.setBasePlate(false);
            stand.setArms(false);
            stand.setInvulnerable(true);
            stand.setCollidable(false);
            stand.setCustomNameVisible(true);
            // Modulo indexing keeps the label lookup in range even when the list is shorter than
            // the ring.
            stand.setCustomName(color(pctList.get(i % pctList.size())));
            stand.getEquipment().setHelmet(displayRewards.get(i % displayRewards.size()).clone());
            if (npcGlow) applyEntityGlow(stand, npcGlowColor);
            stands.add(stand);
        }

        Particle configuredSpin;
        // An unknown particle name falls back to the witch spell particle.
        try { configuredSpin = Particle.valueOf(getConfig().getString("crates.particle-spin", "SPELL_WITCH")); } catch (Exception e) { configuredSpin = Particle.SPELL_WITCH; }
        final Particle particleSpin = configuredSpin;

        new BukkitRunnable() {
            // t counts ticks since start, and angleOffset accumulates the ring's rotation. Both
            // live in the task, so each crate animates independently.
            int t = 0;
            double angleOffset = 0;

            @Override
            public void run() {
                // The animation ends after animTicks ticks or as soon as the player logs off.
                // Stands and the NPC are removed first, the busy mark is cleared in both cases
                // (before the reward, so a failing reward cannot leave it set), and the reward
                // goes only to an online player.
                if (!p.isOnline() || t >= animTicks) {
                    cancel();

                    for (ArmorStand s : stands) if (s.isValid()) s.remove();

                    if (useZnpc && npcHolder[0] != null) {
                        try { NpcApiProvider.get().getNpcRegistry().delete(npcId); } catch (Throwable ignored) {}
                    }

                    openingCrates.remove(p.getUniqueId());
                    if (p.isOnline()) giveCrateReward(p, center);
                    return;
                }

                // This is a quadratic ease-out, so height = fallHeight * (1 - p)^2. With
                // fallHeight 5 at t = 40 of 80, p is 0.5, ease is 0.75 and the height is 1.25,
                // falling fast at first and slowly near the end.
                double progress = (double) t / animTicks;
                double ease = 1 - (1 - progress) * (1 - progress);
                double currentHeight = fallHeight * (1 - ease);

                // The ring turns 0.22 radians per tick, a full turn in about 29 ticks.
                angleOffset += 0.22;

                // Move NPC via ZNPCsPlus
                if (useZnpc && npcHolder[0] != null) {
                    try {
                        Npc npc = npcHolder[0].getNpc();
                        // The NPC bobs by up to 0.08 blocks while descending and is turned towards
                        // the player's eyes each tick.
                        double yOffset = currentHeight + (Math.sin(t * 0.18) * 0.08);
                        Location npcTarget = center.clone().add(0, yOffset, 0);
                        NpcLocation targetLoc = new NpcLocation(npcTarget.getX(), npcTarget.getY(), npcTarget.getZ(), 0, 0)
                                .lookingAt(p.getEyeLocation());
                        npc.setLocation(targetLoc);

                        // Cycle hand item every 5 ticks
                        if (t % 5 == 0) {
                            // The held item changes every 5 ticks through a 32-entry list, at
                            // index (t / 5) mod size, and the NPC swings its arm on each change.
                            List<ItemStack> spinRewards = buildDisplayRewards(32);
                            if (!spinRewards.isEmpty()) {
                                ItemStack cur = spinRewards.get((t / 5) % spinRewards.size()).clone();
                                EntityProperty<ItemStack> handProp =
                                        NpcApiProvider.get().getPropertyRegistry().getByName("hand");
                                if (handProp != null) npc.setItemProperty(handProp, cur);
                                try { npc.swingHand(false); } catch (Exception ignored) {}
                            }
                        }
                    } catch (Throwable ignored) {}
                }

                // Move circle items
                for (int i = 0; i < stands.size(); i++) {
                    ArmorStand s = stands.get(i);
                    if (!s.isValid()) continue;
                    // The base angle is recomputed from the list size each tick, so spacing stays
                    // even.
                    double baseAngle = (2 * Math.PI / stands.size()) * i;
                    double angle = baseAngle + angleOffset;
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    double bob = Math.sin(t * 0.15 + i) * 0.15;
                    // The stands ride 0.8 above the NPC's descent height. Each stand bobs by up to
                    // 0.15 with a phase shifted by its index, so they do not move in unison.
                    double y = 0.8 + currentHeight + bob;
                    Location target = center.clone().add(x, y, z);
                    // Each stand is turned to face the player, so the labels and helmets point at
                    // the opener.
                    Vector dirToP = p.getLocation().toVector().subtract(target.toVector()).normalize();
                    target.setDirection(dirToP);
                    s.teleport(target);
                }

                // Particles follow the descending height but never go below 0.5 above the centre.
                w.spawnParticle(particleSpin, center.clone().add(0, Math.max(0.5, currentHeight + 0.5), 0), 6, 0.5, 0.4, 0.5, 0.01);

                if (t % 4 == 0) {
                    // Every 4 ticks a click plays, with pitch rising from 1.0 to 1.5 over the
                    // animation. Halfway through, it is 1.25.
                    try { w.playSound(center, Sound.valueOf(getConfig().getString("crates.sound-spin", "UI_BUTTON_CLICK")), 0.35f, 1f + (float)t / animTicks * 0.5f); }
                    catch (Exception ex) { w.playSound(center, Sound.UI_BUTTON_CLICK, 0.35f, 1.2f); }
                }
                // t is increased only on active ticks, so the end check sees exactly animTicks
                // runs before finishing.
                t++;
            }
        }.runTaskTimer(this, 0L, 1L);
    }

    /**
     * Each label shows the share of its reward's weight. Weights below 1 count as 1, and shares
     * under 10% get one decimal, so weights 70, 25, 5 give "70%", "25%" and "5.0%".
     */
    private List<String> buildPercentLabels(int count) {
        List<String> labels = new ArrayList<>();
        List<Map<?, ?>> rewards = getConfig().getMapList("crates.rewards");
        // Without configured rewards, a single placeholder label is returned, and the ring reuses
        // it through modulo indexing.
        if (rewards == null || rewards.isEmpty()) {
            labels.add("&7???");
            return labels;
        }
        int totalW = 0;
        List<Integer> weights = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map<?, ?> m : rewards) {
            int w = m.containsKey("weight") ? Math.max(1, Integer.parseInt(String.valueOf(m.get("weight")))) : 1;
            totalW += w;
            weights.add(w);
            names.add(m.containsKey("name") ? String.valueOf(m.get("name")) : "item");
        }
        for (int i = 0; i < names.size(); i++) {
            double pct = totalW > 0 ? (weights.get(i) * 100.0) / totalW : 0;
            String pctStr = pct >= 10 ? String.format("%.0f", pct) : String.format("%.1f", pct);
            // Colour codes are stripped from the reward name so the label's own yellow and white
            // formatting applies uniformly.
            String name = ChatColor.stripColor(color(names.get(i)));
            labels.add("&e" + pctStr + "% &f" + name);
        }
        // The list is padded up to count by repeating the labels in order, so the ring shows
        // every reward in turn, as buildDisplayRewards does for the items.
        for (int i = 0; labels.size() < count; i++) {
            labels.add(labels.get(i));
        }
        return labels;
    }

    private ItemStack colorLeather(Material mat, int r, int g, int b) {
        // This returns one item of mat dyed to the RGB colour. The cast needs a material whose
        // meta is LeatherArmorMeta.
        ItemStack item = new ItemStack(mat);
        LeatherArmorMeta lm = (LeatherArmorMeta) item.getItemMeta();
        if (lm != null) {
            lm.setColor(Color.fromRGB(r, g, b));
            item.setItemMeta(lm);
        }
        return item;
    }

    private void applyEntityGlow(Entity entity, String colorName) {
        // All crate and preview stands share one team on the main scoreboard. The colour is set
        // again on every call, so the most recent colour applies to every member, and errors leave
        // the entity glowing in its default colour.
        try {
            entity.setGlowing(true);
            Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
            String teamName = "kacper_npc_glow";
            Team team = sb.getTeam(teamName);
            if (team == null) team = sb.registerNewTeam(teamName);
            try { team.setColor(ChatColor.valueOf(colorName)); }
            catch (Exception e) { team.setColor(ChatColor.AQUA); }
            team.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
            String entry = entity.getUniqueId().toString();
            if (!team.hasEntry(entry)) team.addEntry(entry);
        } catch (Exception ignored) {}
    }

    private List<ItemStack> buildDisplayRewards(int count) {
        List<ItemStack> list = new ArrayList<>();
        // Entries whose material or amount does not parse are skipped. An empty result falls back
        // to a single diamond, and amounts are capped at 64 for display.
        List<Map<?, ?>> rewards = getConfig().getMapList("crates.rewards");
        if (rewards == null || rewards.isEmpty()) {
            list.add(new ItemStack(Material.DIAMOND));
            return list;
        }
        for (Map<?, ?> m : rewards) {
            try {
                Material mat = Material.valueOf(String.valueOf(m.get("material")));
                int amt = m.containsKey("amount") ? Integer.parseInt(String.valueOf(m.get("amount"))) : 1;
                ItemStack item = new ItemStack(mat, Math.min(64, amt));
                if (m.containsKey("name")) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(color(String.valueOf(m.get("name"))));
                        item.setItemMeta(meta);
                    }
                }
                list.add(item);
            } catch (Exception ignored) {}
        }
        if (list.isEmpty()) list.add(new ItemStack(Material.DIAMOND));
        for (int i = 0; list.size() < count; i++) list.add(list.get(i).clone());
        return list;
    }

    private void giveCrateReward(Player p, Location loc) {
        World w = loc.getWorld();
        // Without configured rewards, the player simply gets one diamond, with no effects or
        // messages; one that does not fit drops at the player's feet.
        List<Map<?, ?>> rewards = getConfig().getMapList("crates.rewards");
        if (rewards == null || rewards.isEmpty()) {
            giveOrDrop(p, new ItemStack(Material.DIAMOND, 1));
            return;
        }
        int total = 0;
        List<Map<?, ?>> list = new ArrayList<>();
        for (Map<?, ?> m : rewards) {
            // The total uses the same min-1 rule as the walk below, so the cumulative sums stay
            // consistent with it.
            total += Math.max(1, m.containsKey("weight") ? Integer.parseInt(String.valueOf(m.get("weight"))) : 1);
            list.add(m);
        }
        // This is a weighted draw: rnd falls in 0..total-1 and the first entry whose running sum
        // exceeds it wins. With weights 70, 25, 5 and rnd 80, the sum reaches 70 (no) and then 95
        // (yes), picking the second entry.
        int rnd = random.nextInt(Math.max(1, total));
        int acc = 0;
        // The first entry is the default choice before the walk.
        Map<?, ?> chosen = list.get(0);
        for (Map<?, ?> m : list) {
            acc += Math.max(1, m.containsKey("weight") ? Integer.parseInt(String.valueOf(m.get("weight"))) : 1);
            if (rnd < acc) { chosen = m; break; }
        }
        String rewardName = chosen.containsKey("name") ? color(String.valueOf(chosen.get("name"))) : "nagroda";
        boolean rare = chosen.containsKey("rare") && Boolean.parseBoolean(String.valueOf(chosen.get("rare")));
        // An entry with give-event-key set hands out event keys in its amount instead of its
        // material.
        boolean giveKey = chosen.containsKey("give-event-key") && Boolean.parseBoolean(String.valueOf(chosen.get("give-event-key")));

        ItemStack give;
        if (giveKey) {
            int amt = chosen.containsKey("amount") ? Integer.parseInt(String.valueOf(chosen.get("amount"))) : 1;
            give = createKeyItem(amt);
        } else {
            Material mat;
            // An entry whose material does not parse gives the spent key back, and the error goes
            // to the log.
            try { mat = Material.valueOf(String.valueOf(chosen.get("material"))); }
            catch (IllegalArgumentException ex) {
                getLogger().warning("Crate reward: " + ex.getMessage());
                giveOrDrop(p, createKeyItem(1));
                return;
            }
            int amt = chosen.containsKey("amount") ? Integer.parseInt(String.valueOf(chosen.get("amount"))) : 1;
            give = new ItemStack(mat, amt);
            if (chosen.containsKey("name")) {
                ItemMeta meta = give.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(color(String.valueOf(chosen.get("name"))));
                    give.setItemMeta(meta);
                }
            }
        }

        // Sound and particle effects run only when the world is known, with the same fallback
        // pattern for unknown names.
        if (w != null) {
            try { w.playSound(loc, Sound.valueOf(getConfig().getString("crates.sound-win", "ENTITY_PLAYER_LEVELUP")), 1f, 1f); }
            catch (Exception ex) { w.playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f); }
            try { w.spawnParticle(Particle.valueOf(getConfig().getString("crates.particle-win", "TOTEM")), loc.clone().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.1); }
            catch (Exception ex) { w.spawnParticle(Particle.TOTEM, loc.clone().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.1); }
        }

        // Items that do not fit in the inventory drop at the player's feet instead of being lost.
        giveOrDrop(p, give);

        String winMsg = getConfig().getString("crates.win-message",
                "&a\u1d0f\u1d1b\u1d21\u1d0f\u0280\u1d22\u028f\u029f\u1d07\ua731 \ua731\u1d0b\u0280\u1d22\u028f\u0274\u1d0b\u1d07! &7\u1d21\u028f\u0262\u0280\u1d00\u029f\u1d07\ua731: &e%reward%");
        p.sendMessage(prefix() + color(winMsg.replace("%reward%", rewardName)));

        String title = getConfig().getString("crates.win-title", "&a&l\u1d21\u028f\u0262\u0280\u1d00\u029f\u1d07\ua731!");
        String sub = getConfig().getString("crates.win-subtitle", "&e%reward%");
        // The title timings are 10 ticks fade-in, 40 ticks stay and 15 ticks fade-out.
        p.sendTitle(color(title), color(sub.replace("%reward%", rewardName)), 10, 40, 15);

        // A rare win is broadcast to the whole server only when the entry is marked rare and
        // crates.broadcast-rare is on.
        if (rare && getConfig().getBoolean("crates.broadcast-rare", true)) {
            String rBroadcast = getConfig().getString("crates.rare-broadcast",
                    "&d\u1d0b\u1d00\u1d04\u1d18\u1d07\u0280\u1d07\u1d20\u1d07\u0274\u1d1b &8\u00bb &f%player% &7\u1d21\u028f\u0262\u0280\u1d00\u029f &e%reward% &7\u1d22 \ua731\u1d0b\u0280\u1d22\u028f\u0274\u1d0b\u026a!");
            Bukkit.broadcastMessage(color(rBroadcast.replace("%player%", p.getName()).replace("%reward%", rewardName)));
        }
    }

    private void clearPreviewDisplay() {
        // The task is cancelled before the stands are removed, so it never teleports entities that
        // are being cleared.
        if (previewTask != null) {
            previewTask.cancel();
            previewTask = null;
        }
        for (ArmorStand s : previewStands) {
            if (s != null && s.isValid()) s.remove();
        }
        previewStands.clear();
    }

    private void refreshPreviewDisplay() {
        // The display is rebuilt from scratch: old stands go first, then nothing is shown if there
        // is no location, crates are disabled or there are no rewards.
        clearPreviewDisplay();
        if (previewLocation == null || previewLocation.getWorld() == null) return;
        if (!getConfig().getBoolean("crates.enabled", true)) return;

        World w = previewLocation.getWorld();
        Location base = previewLocation.clone();
        List<Map<?, ?>> rewards = getConfig().getMapList("crates.rewards");
        if (rewards == null || rewards.isEmpty()) return;

        int total = 0;
        List<Map<?, ?>> list = new ArrayList<>();
        for (Map<?, ?> m : rewards) {
            total += Math.max(1, m.containsKey("weight") ? Integer.parseInt(String.valueOf(m.get("weight"))) : 1);
            list.add(m);
        }

        double spacing = getConfig().getDouble("crates.preview-spacing", 1.2);
        // The row is centred on the location along the X axis. Three rewards with spacing 1.2 sit
        // at offsets -1.2, 0 and 1.2.
        double totalWidth = (list.size() - 1) * spacing;
        double startOffset = -totalWidth / 2.0;

        boolean npcGlow = getConfig().getBoolean("crates.npc-glow", true);
        String glowColor = getConfig().getString("crates.npc-glow-color", "AQUA");

        for (int i = 0; i < list.size(); i++) {
            Map<?, ?> m = list.get(i);
            // Entries that fail to parse are skipped but keep their index, leaving a gap in the
            // row at that offset.
            try {
                Material mat = Material.valueOf(String.valueOf(m.get("material")));
                int amt = m.containsKey("amount") ? Integer.parseInt(String.valueOf(m.get("amount"))) : 1;
                ItemStack shown = new ItemStack(mat, Math.min(64, amt));
                if (m.containsKey("name")) {
                    ItemMeta meta = shown.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(color(String.valueOf(m.get("name"))));
                        shown.setItemMeta(meta);
                    }
                }

                int weight = m.containsKey("weight") ? Integer.parseInt(String.valueOf(m.get("weight"))) : 1;
                // The percentage uses the same min-1 weights as buildPercentLabels and
                // giveCrateReward, so the preview matches the real odds.
                double pct = total > 0 ? (Math.max(1, weight) * 100.0) / total : 0;
                String pctStr = pct >= 10 ? String.format("%.0f", pct) : String.format("%.1f", pct);
                // Without a name, the label shows the material's enum name.
                String name = m.containsKey("name") ? ChatColor.stripColor(color(String.valueOf(m.get("name")))) : mat.name();
                String label = color("&e" + pctStr + "% &f" + name);

                Location standLoc = base.clone().add(startOffset + (i * spacing), 0.5, 0);
                ArmorStand stand = (ArmorStand) w.spawnEntity(standLoc, EntityType.ARMOR_STAND);
                stand.setVisible(false);
                stand.setGravity(false);
                stand.setMarker(true);
                stand.setSmall(true);
                stand.setBasePlate(false);
                stand.setArms(false);
                stand.setInvulnerable(true);
                stand.setCollidable(false);
                stand.setCustomNameVisible(true);
                stand.setCustomName(label);
                stand.getEquipment().setHelmet(shown);
                if (npcGlow) {
                    applyEntityGlow(stand, glowColor);
                }
                previewStands.add(stand);
            } catch (Exception ignored) {}
        }

        previewTask = new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                // The task stops itself once the list is emptied, in addition to being cancelled
                // by clearPreviewDisplay.
                if (previewStands.isEmpty()) { cancel(); return; }
                t++;
                Player nearest = null;
                // Only players within 32 blocks of the base count as nearest. With nobody in
                // range, the stands keep their last facing and only bob.
                double nd = 32.0;
                for (Player pp : w.getPlayers()) {
                    double dd = pp.getLocation().distance(base);
                    if (dd < nd) { nd = dd; nearest = pp; }
                }
                for (int i = 0; i < previewStands.size(); i++) {
                    ArmorStand s = previewStands.get(i);
                    if (s == null || !s.isValid()) continue;
                    Location target = s.getLocation();
                    // Each stand bobs by up to 0.12 blocks around 0.5 above the base, with its
                    // phase offset by 8 ticks per index.
                    double wave = Math.sin((t + i * 8) * 0.08) * 0.12;
                    target.setY(base.getY() + 0.5 + wave);
                    if (nearest != null) {
                        Vector dir = nearest.getLocation().toVector().subtract(target.toVector()).normalize();
                        target.setDirection(dir);
                    }
                    s.teleport(target);
                }
            }
        };
        // The first update comes after 10 ticks, then every 2 ticks.
        previewTask.runTaskTimer(this, 10L, 2L);
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String a, String[] args) {
        List<String> r = new ArrayList<>();
        String cmd = c.getName().toLowerCase();
        // Suggestions exist only for admin commands and depend on argument position: subcommand
        // first, then the give type or amount, then the give amount, or a value for set.
        if ((cmd.equals("adminmini-event") || cmd.equals("ame") || cmd.equals("adminevent") || cmd.equals("minievent"))
                && args.length == 1 && s.hasPermission("evnedex.admin")) {
            // copyPartialMatches keeps only candidates starting with what has been typed,
            // case-insensitively, and adds them to r.
            StringUtil.copyPartialMatches(args[0], Arrays.asList("start", "stop", "reload", "status", "spawn", "give", "set", "setpreview", "clearpreview"), r);
        } else if ((cmd.equals("adminmini-event") || cmd.equals("ame") || cmd.equals("adminevent") || cmd.equals("minievent"))
                && args.length == 2 && args[0].equalsIgnoreCase("give") && s.hasPermission("evnedex.admin")) {
            StringUtil.copyPartialMatches(args[1], Arrays.asList("puszka", "klucz", "1", "5", "10", "16", "32", "64"), r);
        } else if ((cmd.equals("adminmini-event") || cmd.equals("ame") || cmd.equals("adminevent") || cmd.equals("minievent"))
                && args.length == 3 && args[0].equalsIgnoreCase("give") && s.hasPermission("evnedex.admin")) {
            StringUtil.copyPartialMatches(args[2], Arrays.asList("1", "5", "10", "16", "32", "64"), r);
        } else if ((cmd.equals("adminmini-event") || cmd.equals("ame") || cmd.equals("adminevent") || cmd.equals("minievent"))
                && args.length == 2 && args[0].equalsIgnoreCase("set") && s.hasPermission("evnedex.admin")) {
            StringUtil.copyPartialMatches(args[1], Arrays.asList("0", "100", "250", "500", "1000"), r);
        }
        // Results are sorted as strings, so numeric suggestions come out in text order, for
        // example "10" before "5".
        Collections.sort(r);
        return r;
    }
}
