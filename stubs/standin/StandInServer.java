package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server (stubs/), not a game server: it loads the plug-in named by
 * plugin.yml on the classpath, with a PlaceholderAPI stand-in unless started with --no-papi, and
 * takes one line at a time: "wd ..." as the console, "join NAME [WORLD]", "op NAME",
 * "NAME: /wd ...", "NAME: click SLOT [left|right|shift]", "NAME: text" (chat) and "stop".
 * Everything sent to someone is printed plainly behind that one's name.
 */
public class StandInServer implements Server {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+): (.*)");
    private static final Pattern CLICK = Pattern.compile("click (\\d+)(?: (left|right|shift))?");

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(String message) { print("CONSOLE", fromLegacy(message)); }
    };
    private boolean running = true;

    public StandInServer(Path folder, boolean placeholderApi, PrintStream out) throws ReflectiveOperationException, IOException {
        this.out = out;
        Bukkit.setServer(this);
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.add(() -> name);
        File pluginsFolder = folder.resolve("plugins").toFile();
        if (placeholderApi) {
            JavaPlugin papi = new PlaceholderAPIPlugin();
            papi.init(new PluginDescriptionFile(Map.of("name", "PlaceholderAPI", "version", "stand-in")),
                    new File(pluginsFolder, "PlaceholderAPI"), logger("PlaceholderAPI"));
            pluginManager.enablePlugin(papi);
        }
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml is not on the classpath");
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()), logger(description.getName()));
        pluginManager.enablePlugin(plugin);
    }

    public static void main(String[] args) throws Exception {
        String folder = Arrays.stream(args).filter(a -> !a.startsWith("--")).findFirst().orElse("run");
        StandInServer server = new StandInServer(Path.of(folder), !Arrays.asList(args).contains("--no-papi"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.running && (line = in.readLine()) != null; ) server.handle(line);
        if (server.running) server.handle("stop");
    }

    /** Runs one line, then the tasks it scheduled. */
    public void handle(String line) {
        line = line.strip();
        if (line.isEmpty()) return;
        Matcher playerLine = PLAYER_LINE.matcher(line);
        if (line.equals("stop")) {
            List<JavaPlugin> enabled = new ArrayList<>(pluginManager.getPlugins());
            for (int i = enabled.size() - 1; i >= 0; i--) enabled.get(i).onDisable();
            running = false;
            out.println("Server stopped.");
        } else if (line.startsWith("join ")) {
            String[] w = line.split(" ");
            World world = worlds.stream().filter(x -> x.getName().equals(w.length > 2 ? w[2] : "world")).findFirst().orElse(null);
            // Unlike Bukkit, no PlayerJoinEvent is fired here. A second join under the same name
            // replaces the player, dropping its op flag and open menu.
            if (world != null) players.put(w[1].toLowerCase(Locale.ROOT), new StandInPlayer(this, w[1], world));
            out.println(world == null ? "No such world: " + w[2] : w[1] + " joined in " + world.getName());
        } else if (line.startsWith("op ")) {
            StandInPlayer p = players.get(line.substring(3).strip().toLowerCase(Locale.ROOT));
            if (p != null) p.op = true;
            out.println(p == null ? "No such player online." : "Made " + p.getName() + " an op.");
        } else if (playerLine.matches()) {
            StandInPlayer p = players.get(playerLine.group(1).toLowerCase(Locale.ROOT));
            if (p == null) out.println("No such player online: " + playerLine.group(1));
            else playerAction(p, playerLine.group(2));
        } else {
            dispatch(console, line.startsWith("/") ? line.substring(1) : line);
        }
        scheduler.runPending();
    }

    private void playerAction(StandInPlayer p, String action) {
        Matcher click = CLICK.matcher(action);
        if (action.startsWith("/")) {
            dispatch(p, action.substring(1));
        } else if (click.matches()) {
            if (p.view == null) {
                out.println(p.getName() + " has no menu open.");
                return;
            }
            String kind = click.group(2) == null ? "left" : click.group(2);
            pluginManager.callEvent(new InventoryClickEvent(p, p.view, p.view.getTopInventory(), Integer.parseInt(click.group(1)), kind.equals("right"), kind.equals("shift")));
        } else {
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(p, action);
            // Unlike Bukkit, the event runs on the calling thread and its format and recipients
            // are ignored, so every online player gets the fixed <name> line.
            pluginManager.callEvent(chat);
            if (chat.isCancelled()) return;
            for (StandInPlayer to : players.values()) print(to.getName(), Component.text("<" + p.getName() + "> " + chat.getMessage()));
        }
    }

    /** Sends a command line to the plug-in whose plugin.yml names the command. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (!plugin.getDescription().getCommands().containsKey(label)) continue;
            // The result of onCommand is ignored, so a false return sends no usage message as it
            // would in Bukkit. Aliases and command permissions are not checked.
            plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(parts, 1, parts.length));
            return;
        }
        out.println("Unknown command: " + label);
    }

    void print(String to, Component message) {
        out.println(to + ": " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    static Component fromLegacy(String message) {
        return LegacyComponentSerializer.legacySection().deserialize(message);
    }

    private Logger logger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }
        };
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public List<World> getWorlds() { return worlds; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
}
