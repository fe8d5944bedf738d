// Stand-in (stubs/) of the game server that hosts the plug-in: it loads plug-in jars the way a server
// does and lets a person act as players on a console. No world, network or game rules behind it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Start: {@code java -jar server-standin-1.0.0.jar <server folder>} loads each plugins/*.jar, enables
 * the stand-ins of ProgressionEconomy, ProgressionAPI and ProgressionNPC first, then reads console
 * lines (see README) until "stop" or end of input. Tests use {@link #load}, {@link #enableAll} and
 * {@link #run} in-process.
 */
public final class ConsoleServer implements Server, PluginManager, BukkitScheduler {

    private static final NamespacedKey NPC_ID = NamespacedKey.fromString("progressionnpc:npc_id");

    private final File folder;
    private final PrintStream echo;
    private final StringBuilder printed = new StringBuilder();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final World world = new World();
    private final ServicesManager services = new ServicesManager();
    private final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
    private final Plugins.Economy economy = new Plugins.Economy(this::nameOf);
    private final Plugins.Api api = new Plugins.Api();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[to console] " + message); }
        public boolean hasPermission(String node) { return true; }
        public boolean isOp() { return true; }
    };

    /** A server on that folder; printed lines also go to echo unless it is null. */
    public ConsoleServer(File folder, PrintStream echo) {
        this.folder = folder;
        this.echo = echo;
        Bukkit.setServer(this);
        register("ProgressionEconomy", economy, getClass().getClassLoader(), Map.of());
        register("ProgressionAPI", api, getClass().getClassLoader(), Map.of());
        register("ProgressionNPC", new JavaPlugin() {}, getClass().getClassLoader(), Map.of());
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "."), System.out);
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader());
            server.load(loader, loader.findResource("plugin.yml"));
        }
        server.enableAll();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) server.run(line);
        server.disableAll();
    }

    /** Loads a plug-in as its plugin.yml says: name, main class, commands, permission defaults. */
    public void load(ClassLoader loader, URL pluginYml) throws IOException, ReflectiveOperationException {
        Map<?, ?> yml;
        try (InputStream in = pluginYml.openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = Class.forName(String.valueOf(yml.get("main")), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        if (yml.get("commands") instanceof Map<?, ?> cmds) {
            for (Object c : cmds.keySet()) own.put(String.valueOf(c).toLowerCase(), new PluginCommand(plugin));
        }
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, p) -> permissionDefaults.put(String.valueOf(node),
                    p instanceof Map<?, ?> m ? String.valueOf(m.get("default")).toLowerCase() : "op"));
        }
        commands.putAll(own);
        register(String.valueOf(yml.get("name")), plugin, loader, own);
    }

    private void register(String name, JavaPlugin plugin, ClassLoader loader, Map<String, PluginCommand> own) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
            }
            public void flush() {}
            public void close() {}
        });
        plugin.init(name, new File(folder, "plugins/" + name), loader, logger, own);
        plugins.put(name, plugin);
    }

    /** Enables every loaded plug-in in load order; returns what that printed. */
    public String enableAll() {
        printed.setLength(0);
        plugins.values().forEach(p -> setEnabled(p, true));
        return printed.toString();
    }

    /** Disables every plug-in, the last loaded first. */
    public void disableAll() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        Collections.reverse(all);
        all.forEach(p -> setEnabled(p, false));
    }

    private void setEnabled(JavaPlugin p, boolean on) {
        print((on ? "Enabling " : "Disabling ") + p.getName());
        try {
            p.setEnabled(on);
        } catch (RuntimeException e) {
            print("Error in " + p.getName() + ": " + e);
        }
    }

    /** Runs one console line; returns what it printed. */
    public String run(String line) {
        printed.setLength(0);
        try {
            execute(line.strip().split("\\s+"), line);
        } catch (InvocationTargetException e) {
            print("Error: " + e.getCause());
        } catch (IllegalArgumentException | IllegalStateException e) {
            print(e.getMessage());
        } catch (Exception e) {
            print("Error: " + e);
        }
        return printed.toString();
    }

    private void execute(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "" -> { }
            case "join" -> {
                players.put(a[1], new ConsolePlayer(a[1], a.length > 2 && a[2].equals("op")));
                print(a[1] + " joined" + (players.get(a[1]).op ? " as operator" : ""));
            }
            case "perm" -> {
                player(a[1]).permissions.put(a[2], Boolean.parseBoolean(a[3]));
                print(a[1] + ": " + a[2] + " = " + Boolean.parseBoolean(a[3]));
            }
            case "as" -> dispatch(player(a[1]), rest(line, 2));
            case "tab" -> {
                String[] words = rest(line, 2).split(" ", -1);
                PluginCommand cmd = command(words[0]);
                print(String.valueOf(cmd.getTabCompleter().onTabComplete(a[1].equals("console") ? console : player(a[1]),
                        cmd, words[0], Arrays.copyOfRange(words, 1, words.length))));
            }
            case "npc" -> {
                PersistentDataContainer data = new PersistentDataContainer();
                data.set(NPC_ID, PersistentDataType.INTEGER, Integer.parseInt(a[1]));
                world.getEntities().add(() -> data);
                print("NPC " + a[1] + " spawned as entity " + world.getEntities().size());
            }
            case "interact" -> {
                boolean offhand = a.length > 3 && a[3].equals("offhand");
                PlayerInteractEntityEvent e = new PlayerInteractEntityEvent(player(a[1]), entity(a[2]),
                        offhand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
                call(e);
                print("interact cancelled=" + e.isCancelled());
            }
            case "pdc" -> print("entity " + a[1] + ": " + entity(a[1]).getPersistentDataContainer());
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "view" -> {
                Inventory top = view(player(a[1])).getTopInventory();
                print("'" + top.getTitle() + "' size " + top.getSize());
                list(top);
            }
            case "click" -> {
                InventoryClickEvent e = new InventoryClickEvent(view(player(a[1])), Integer.parseInt(a[2]));
                call(e);
                print("click cancelled=" + e.isCancelled());
            }
            case "drag" -> {
                InventoryDragEvent e = new InventoryDragEvent(view(player(a[1])));
                call(e);
                print("drag cancelled=" + e.isCancelled());
            }
            case "give" -> give(player(a[1]), a);
            case "inv" -> list(player(a[1]).getInventory());
            case "money" -> {
                UUID id = player(a[1]).getUniqueId();
                if (a.length > 2) economy.getEco().balances.put(id, Long.parseLong(a[2]));
                print(a[1] + " has " + economy.getEco().getBalance(id));
            }
            case "disable" -> {
                if (!plugins.containsKey(a[1])) throw new IllegalArgumentException("Unknown plug-in " + a[1]);
                setEnabled(plugins.get(a[1]), false);
            }
            default -> dispatch(console, line.strip());
        }
    }

    /** give <player> <material or item id> <amount> [cmd=N] [name=TEXT] [pdc=ns:key=value] */
    private void give(ConsolePlayer p, String[] a) {
        int amount = Integer.parseInt(a[3]);
        ItemStack it = api.getItemService().create(a[2], amount);
        if (it == null) {
            Material m = Material.matchMaterial(a[2]);
            if (m == null) throw new IllegalArgumentException("Unknown item " + a[2]);
            it = new ItemStack(m, amount);
        }
        ItemMeta meta = it.getItemMeta();
        for (String opt : Arrays.copyOfRange(a, 4, a.length)) {
            String[] kv = opt.split("=", 2);
            switch (kv[0]) {
                case "cmd" -> meta.setCustomModelData(Integer.parseInt(kv[1]));
                case "name" -> meta.setDisplayName(kv[1]);
                case "pdc" -> {
                    String[] pdc = kv[1].split("=", 2);
                    meta.getPersistentDataContainer().set(NamespacedKey.fromString(pdc[0]), PersistentDataType.STRING, pdc[1]);
                }
                default -> throw new IllegalArgumentException("Unknown option " + opt);
            }
        }
        it.setItemMeta(meta);
        p.getInventory().addItem(it);
        print("gave " + p.name + " " + it);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().split("\\s+");
        PluginCommand cmd = command(words[0]);
        // The executor's return value is ignored and no command permission is checked, unlike the
        // server, which tests the permission declared for the command and sends its usage text
        // when the executor returns false.
        cmd.getExecutor().onCommand(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        PluginCommand cmd = commands.get(label.toLowerCase());
        if (cmd == null) throw new IllegalArgumentException("Unknown command: " + label);
        if (!cmd.getPlugin().isEnabled()) throw new IllegalStateException("The plug-in of " + label + " is disabled");
        return cmd;
    }

    private static String rest(String line, int skip) { return line.stripLeading().split("\\s+", skip + 1)[skip]; }

    private ConsolePlayer player(String name) {
        if (!players.containsKey(name)) throw new IllegalArgumentException("Unknown player " + name);
        return players.get(name);
    }

    private Entity entity(String number) { return world.getEntities().get(Integer.parseInt(number) - 1); }

    private InventoryView view(ConsolePlayer p) {
        if (p.open == null) throw new IllegalStateException(p.name + " has no inventory open");
        return new InventoryView(p, p.open);
    }

    private void list(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) print(i + ": " + inv.getItem(i));
    }

    private String nameOf(UUID id) {
        return players.values().stream().filter(p -> p.id.equals(id)).map(p -> p.name).findFirst().orElse(id.toString());
    }

    private void print(String line) {
        printed.append(line).append('\n');
        if (echo != null) echo.println(line);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task t : new ArrayList<>(tasks)) {
                // Tasks of a disabled plug-in are only skipped and stay in the list, whereas the
                // server cancels all tasks of a plug-in when it disables it.
                if (t.cancelled || !t.plugin.isEnabled() || t.next > currentTick) continue;
                t.next += t.period;
                t.runnable.run();
            }
            tasks.removeIf(t -> t.cancelled);
        }
        print("tick " + currentTick);
    }

    private void call(Event e) throws ReflectiveOperationException {
        for (Registered r : handlers) {
            // A handler that throws stops every handler after it, and the exception reaches run as
            // an InvocationTargetException; the server instead logs the failure and goes on to the
            // next handler.
            if (r.plugin.isEnabled() && r.method.getParameterTypes()[0].isInstance(e) && !(r.handler.ignoreCancelled() && e.isCancelled())) {
                r.method.invoke(r.listener, e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned, while the server also
        // registers the listener class's own non-public handler methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1) handlers.add(new Registered(plugin, listener, m, h));
        }
        handlers.sort(Comparator.comparing(r -> r.handler.priority()));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public List<World> getWorlds() { return List.of(world); }
    @Override public ServicesManager getServicesManager() { return services; }
    /**
     * Exact, case-sensitive map lookup, whereas the server matches the name ignoring case.
     */
    @Override public Player getPlayerExact(String name) { return players.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title, size);
    }

    private record Registered(Plugin plugin, Listener listener, Method method, EventHandler handler) {}

    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    /** An online player with an offline-mode UUID, permissions from plugin.yml defaults unless set. */
    private final class ConsolePlayer implements Player {
        final String name;
        final boolean op;
        final UUID id;
        final Map<String, Boolean> permissions = new HashMap<>();
        /**
         * The inventory has no holder, so getHolder gives null, while on the server a player's
         * inventory has the player as its holder.
         */
        final Inventory inventory = new Inventory(null, 41, "Inventory", 36);
        final PersistentDataContainer data = new PersistentDataContainer();
        Inventory open;

        ConsolePlayer(String name, boolean op) {
            this.name = name;
            this.op = op;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override public void sendMessage(String message) { print("[to " + name + "] " + message); }
        @Override public boolean isOp() { return op; }
        @Override public Inventory getInventory() { return inventory; }
        @Override public UUID getUniqueId() { return id; }
        @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

        @Override
        public boolean hasPermission(String node) {
            if (permissions.containsKey(node)) return permissions.get(node);
            return switch (permissionDefaults.getOrDefault(node, "op")) {
                case "true" -> true;
                case "false" -> false;
                case "not op" -> !op;
                default -> op;
            };
        }

        @Override
        public void openInventory(Inventory inv) {
            // Only records the inventory and prints a line; unlike the server, no open event is
            // fired.
            open = inv;
            print(name + " sees '" + inv.getTitle() + "'");
        }
    }
}
