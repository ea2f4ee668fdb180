// Stand-in for a Paper server: it loads one plug-in as Paper would and lets typed lines act as the console and players.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the worlds named in its settings, reads plugin.yml from the built plug-in, creates its main class,
 * registers its commands and enables it. Then each typed line is one action, and every line it prints is
 * what a player or the console is shown, colour codes stripped. Time passes only with "wait".
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final boolean znpcs;
    private final PrintStream out;
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    final ScoreboardImpl scoreboard = new ScoreboardImpl();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[console] " + message); }

        // This is always true here, whereas on Bukkit the console is an operator, so a declared
        // permission whose default is false is denied to it.
        @Override public boolean hasPermission(String name) { return true; }
    };
    private JavaPlugin plugin;
    private long tick;

    /** Loads the worlds; the first is where players join. */
    public StandInServer(File folder, List<String> worldNames, boolean znpcs, PrintStream out) {
        this.folder = folder;
        this.znpcs = znpcs;
        this.out = out;
        for (String name : worldNames) worlds.put(name.toLowerCase(Locale.ROOT), new WorldImpl(this, name));
        Bukkit.setServer(this);
    }

    /** Settings: -Dserver.folder, -Dserver.worlds (comma-separated), -Dserver.znpcs, -Dserver.plugin (jar or folder). */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(System.getProperty("server.folder", "server")),
                Arrays.asList(System.getProperty("server.worlds", "rtp,world").split(",")),
                Boolean.getBoolean("server.znpcs"), out);
        server.start(new File(System.getProperty("server.plugin", "target/classes")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.handle(line);
        server.stop();
    }

    /** Loads the ZNPCsPlus stand-in when set, then the plug-in at the path, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start(File pluginPath) throws Exception {
        if (znpcs) {
            plugins.put("ZNPCsPlus", new NpcPlugin());
            print("[server] Enabling ZNPCsPlus (stand-in)");
        }
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginPath.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new FileNotFoundException("No plugin.yml in " + pluginPath);
        Map<String, Object> desc;
        try (InputStream in = descriptor.openStream()) {
            desc = new Yaml().load(in);
        }
        String name = (String) desc.get("name");

        // Each command answers to its name and to its aliases.
        ((Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of())).forEach((cmd, spec) -> {
            PluginCommand command = new PluginCommand(cmd);
            commands.put(cmd.toLowerCase(Locale.ROOT), command);
            Object aliases = spec == null ? null : spec.get("aliases");
            if (aliases instanceof List) {
                for (Object a : (List<?>) aliases) commands.putIfAbsent(a.toString().toLowerCase(Locale.ROOT), command);
            }
        });
        ((Map<String, Map<String, Object>>) desc.getOrDefault("permissions", Map.of())).forEach((perm, spec) ->
                permissionDefaults.put(perm, String.valueOf(spec == null ? null : spec.get("default"))));

        plugin = (JavaPlugin) loader.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger(name));
        plugins.put(name, plugin);
        print("[server] Enabling " + name + " v" + desc.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in; its tasks end with it. */
    public void stop() {
        print("[server] Disabling " + plugin.getName());
        plugin.onDisable();
        // Listeners stay registered here, whereas Bukkit also unregisters the plug-in's listeners
        // when it is disabled.
        tasks.clear();
    }

    /** Does one typed action; a failing one prints why, and the server goes on. */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        try {
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "quit" -> quit(player(w[1]));
                case "do" -> {
                    PluginCommand command = command(w[2]);
                    // The executor is called without the command's permission check, and a false
                    // result sends no usage message; Bukkit's PluginCommand does both.
                    command.getExecutor().onCommand(sender(w[1]), command, w[2], Arrays.copyOfRange(w, 3, w.length));
                }
                case "tab" -> tab(line.stripLeading().split(" ", -1));
                case "click" -> click(player(w[1]), w[2].equals("inv"), Integer.parseInt(w[w.length - 1]));
                case "use" -> {
                    PlayerImpl p = player(w[1]);
                    Block block = w.length > 4 ? p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                            Integer.parseInt(w[4])) : null;
                    callEvent(new PlayerInteractEvent(p, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                            block, EquipmentSlot.HAND));
                }
                case "hold" -> player(w[1]).inventory.hold(Integer.parseInt(w[2]));
                case "tp" -> player(w[1]).teleport(new Location(world(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4]), Double.parseDouble(w[5])));
                case "inv" -> inv(player(w[1]));
                case "entities" -> entities(world(w[1]));
                case "block" -> world(w[1]).setBlock(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                        Material.valueOf(w[5].toUpperCase(Locale.ROOT)));
                case "wait" -> advance(Long.parseLong(w[1]));
                default -> print("[server] Unknown action: " + w[0]);
            }
        } catch (Exception e) {
            print("[server] Cannot do \"" + line.trim() + "\": " + e);
        }
    }

    /** Prints one line, colour codes stripped. */
    void print(String line) { out.println(ChatColor.stripColor(line)); }

    /** Whether a player has the permission: plugin.yml's default for it, and op for undeclared ones. */
    boolean permits(String permission, boolean op) {
        // Bukkit also accepts spellings such as notop, !op, isop or admin and ignores spaces; here
        // those fall through to the op default.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    private void join(String name, boolean op) {
        PlayerImpl p = players.get(name);
        if (p != null && p.isOnline()) throw new IllegalStateException(name + " is online already");
        // A new player starts on the first world's ground near 0,0; one who comes back keeps his spot and items.
        if (p == null) {
            WorldImpl first = worlds.values().iterator().next();
            p = new PlayerImpl(this, name, new Location(first, 0.5, WorldImpl.GROUND, 0.5));
            players.put(name, p);
        }
        p.op = op;
        p.online = true;
        print("[server] " + name + " joined");
        callEvent(new PlayerJoinEvent(p));
    }

    private void quit(PlayerImpl p) {
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        p.menu = null;
        print("[server] " + p.getName() + " left");
    }

    private void tab(String[] w) {
        PluginCommand command = command(w[2]);
        // A null result is not replaced by matching online player names as it is in Bukkit, so the
        // action fails instead.
        List<String> options = command.getTabCompleter().onTabComplete(sender(w[1]), command, w[2],
                Arrays.copyOfRange(w, 3, w.length));
        print("[" + w[1] + " tab]" + (options.isEmpty() ? "" : " " + String.join(", ", options)));
    }

    /** A click on a menu slot, or with own on a slot of the player's own inventory below the menu. */
    private void click(PlayerImpl p, boolean own, int slot) {
        if (p.menu == null) throw new IllegalStateException(p.getName() + " has no menu open");
        // Below the menu, the view numbers the player's slots 9-35 first, then the hotbar 0-8.
        int raw = own ? p.menu.slots.length + (slot < 9 ? slot + 27 : slot - 9) : slot;
        // No items move on this click, whether or not the event is cancelled; the game would move
        // them when the event is not cancelled.
        callEvent(new InventoryClickEvent(new InventoryView(p.menu.title), p, raw,
                own ? p.inventory.slots[slot] : p.menu.slots[slot]));
    }

    private void inv(PlayerImpl p) {
        ItemStack[] items = p.inventory.getContents();
        boolean any = false;
        for (int i = 0; i < items.length; i++) {
            if (InventoryImpl.empty(items[i])) continue;
            print("[" + p.getName() + " inv] " + i + ": " + describe(items[i]));
            any = true;
        }
        if (!any) print("[" + p.getName() + " inv] empty");
    }

    private void entities(WorldImpl world) {
        List<String> lines = new ArrayList<>();
        for (EntityImpl e : world.entities) lines.add(e.describe());
        if (plugins.get("ZNPCsPlus") instanceof NpcPlugin npcs) {
            for (NpcPlugin.NpcImpl npc : npcs.npcs.values()) if (npc.world == world) lines.add(npc.describe());
        }
        if (lines.isEmpty()) lines.add("no entities");
        for (String l : lines) print("[" + world.getName() + "] " + l);
    }

    /** Runs the due tasks once per tick, in the order they were scheduled. */
    private void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.cancelled || t.next > tick) continue;
                try {
                    t.runnable.run();
                } catch (RuntimeException e) {
                    print("[server] Task of " + t.plugin.getName() + " failed: " + e);
                }
                if (t.period > 0) t.next += t.period;
                else t.cancelled = true;
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    /** Calls every registered handler whose parameter type the event is. */
    void callEvent(Event event) {
        // Handlers run in registration order, and event priority and ignoreCancelled are not read,
        // unlike in Bukkit.
        for (Registration r : new ArrayList<>(handlers)) {
            if (!r.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                print("[server] Could not pass " + event.getClass().getSimpleName() + ": "
                        + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /** "MATERIAL xN name | lore | lore" for the listings. */
    static String describe(ItemStack item) {
        StringBuilder s = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.getDisplayName() != null) s.append(' ').append(meta.getDisplayName());
        if (meta != null && meta.getLore() != null) for (String l : meta.getLore()) s.append(" | ").append(l);
        return s.toString();
    }

    static String at(Location l) { return String.format(Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ()); }

    private PlayerImpl player(String name) {
        PlayerImpl p = players.get(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    private CommandSender sender(String name) { return name.equalsIgnoreCase("console") ? console : player(name); }

    private WorldImpl world(String name) {
        WorldImpl w = worlds.get(name.toLowerCase(Locale.ROOT));
        if (w == null) throw new IllegalArgumentException("No world named " + name);
        return w;
    }

    private PluginCommand command(String label) {
        PluginCommand c = commands.get(label.toLowerCase(Locale.ROOT));
        if (c == null) throw new IllegalArgumentException("Unknown command: " + label);
        return c;
    }

    /** The plug-in's logger prints "[Name] message", with the level for anything but INFO. */
    private Logger logger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
            }

            @Override public void flush() {}

            @Override public void close() {}
        });
        return log;
    }

    @Override public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }

    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The flags are ignored here, whereas Bukkit applies them to the bar.
        return new BossBarImpl(title, color, style);
    }

    @Override public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(PlayerImpl::isOnline).toList();
    }

    @Override public int broadcastMessage(String message) {
        // The message is printed once, not per player; Bukkit sends it to the console and to
        // players with the bukkit.broadcast.user permission, and counts those recipients.
        print("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    @Override public ScoreboardImpl getScoreboardManager() { return scoreboard; }

    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is taken here, whereas Bukkit refuses sizes that are not a multiple of 9 from 9
        // to 54.
        return new InventoryImpl(size, title);
    }

    @Override public PluginManager getPluginManager() { return this; }

    @Override public BukkitScheduler getScheduler() { return this; }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here; Bukkit also registers non-public handler methods
        // declared in the listener's class.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Registration(listener, m));
            }
        }
    }

    @Override public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A period of 0 repeats every tick, as on Paper; a negative one runs once.
        Task t = new Task(owner, task, tick + Math.max(1, delay), period == 0 ? 1 : period);
        // A disabled owner is not refused here, unlike Bukkit, which throws for tasks of a
        // disabled plug-in.
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return runTaskTimer(owner, task, delay, -1);
    }

    private record Registration(Listener listener, Method method) {}

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private long next;
        private final long period;
        private boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }
}
