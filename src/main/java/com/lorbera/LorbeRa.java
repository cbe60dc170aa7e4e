/*
 * Bukkit plugin entry point that keeps text variables at three scopes (server-wide, per world and
 * per player) in one ScopeStore filled from the plugin config, and substitutes them into text. On
 * enable it loads the config, registers a PlaceholderAPI expansion only when that plugin is
 * installed, and registers the GUI manager as an event listener. Every scope-aware lookup goes
 * through resolveFor, which prefers a player's own value, then the player's current world, then
 * the server value. The /wd command reads and edits the store; set and remove pass the live config
 * to the store and save it only when the store reports success.
 */
package com.lorbera;

import com.lorbera.gui.GuiManager;
import com.lorbera.papi.LorbeRaExpansion;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LorbeRa extends JavaPlugin {
    /**
     * Final, so loadAll reloads this same object rather than replacing it, and the reference
     * handed out by store() stays the one being reloaded.
     */
    private final ScopeStore store = new ScopeStore();
    /**
     * Set once in onEnable; until then it is false, so parseTextFor skips the PlaceholderAPI pass.
     */
    private boolean placeholderApiPresent = false;

    // GUI manager
    private GuiManager gui;

    @Override
    public void onEnable() {
        // Writes the bundled default config only when no config file exists yet, so loadAll below
        // always has a file to read.
        saveDefaultConfig();
        // Loading before the banner means the counts logged below reflect the config just read.
        loadAll();

        // Checks that PlaceholderAPI is loaded; this one flag gates both the expansion
        // registration here and the second pass in parseTextFor.
        placeholderApiPresent = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (placeholderApiPresent) {
            new LorbeRaExpansion(this).register();
        }

        // start GUI
        gui = new GuiManager(this);
        // Registered once per enable; the manager must already exist because the gui subcommand
        // calls into it.
        Bukkit.getPluginManager().registerEvents(gui, this);

        getLogger().info("==========================================");
        getLogger().info("LorbeRa v" + getDescription().getVersion() + " aktif!");
        // Counts come from the store as filled by loadAll above.
        getLogger().info("Server degisken sayisi: " + store.serverSize());
        getLogger().info("World degisken dunya sayisi: " + store.worldCount());
        getLogger().info("Player degisken oyuncu sayisi: " + store.playerCount());
        getLogger().info("PlaceholderAPI: " + (placeholderApiPresent ? "AKTIF (placeholders: %wd_<key>%)" : "YOK"));
        getLogger().info("Komutlar: /wd (help), /wd gui");
        getLogger().info("==========================================");
    }

    @Override
    public void onDisable() {
        // gui stays null if onEnable stopped before creating it, so the guard keeps disable from
        // throwing.
        if (gui != null) gui.shutdown();
    }

    public boolean isPlaceholderApiPresent() {
        return placeholderApiPresent;
    }

    /**
     * reloadConfig rereads the file and drops in-memory config changes that were not saved, then
     * the store is rebuilt from that fresh config; used at enable and by /wd reload.
     */
    public void loadAll() {
        reloadConfig();
        store.loadFrom(getConfig());
    }

    public ScopeStore store() {
        return store;
    }

    public GuiManager gui() {
        return gui;
    }

    /**
     * Precedence is player, then the player's current world, then server. The key is lower-cased
     * with Locale.ROOT before each lookup. Example: for key "Rank" with no player value, world
     * value "x" and server value "y", the result is "x". A null player skips the first two scopes;
     * a null or absent key yields "", never null.
     */
    public String resolveFor(Player player, String key) {
        if (key == null) return "";
        String k = key.toLowerCase(Locale.ROOT);

        if (player != null) {
            String pv = store.getPlayer(player.getName(), k);
            if (pv != null) return pv;

            // The world is read at call time, so the same player can get a different value after
            // moving to another world.
            World w = player.getWorld();
            if (w != null) {
                String wv = store.getWorld(w.getName(), k);
                if (wv != null) return wv;
            }
        }

        String sv = store.getServer(k);
        return sv == null ? "" : sv;
    }

    /**
     * For each key known in any scope, the literal token %key% is replaced with that key's
     * resolved value, one key after another. Matching in the text is exact and case-sensitive,
     * using the key as allKeysUnion returns it. Each key costs a scan of the whole text even when
     * its token is absent, so cost grows with the number of keys.
     */
    public String replacePercentVars(String input, Player player) {
        if (input == null) return null;
        String out = input;

        for (String key : store.allKeysUnion()) {
            // resolveFor lower-cases the key again, so the lookup follows the same precedence as
            // /wd get.
            String val = resolveFor(player, key);
            out = out.replace("%" + key + "%", val);
        }
        return out;
    }

    /**
     * Runs two passes: the plugin's own %key% variables first, then PlaceholderAPI. PlaceholderAPI
     * tokens that appear only inside a variable's value are therefore expanded too. A null player
     * (console) gets server values only and no PlaceholderAPI pass.
     */
    public String parseTextFor(Player player, String input) {
        if (input == null) return null;
        String out = replacePercentVars(input, player);

        if (placeholderApiPresent && player != null) {
            // Any Throwable from the optional dependency is swallowed, and the text from the first
            // pass is returned unchanged.
            try {
                out = PlaceholderAPI.setPlaceholders(player, out);
            } catch (Throwable ignored) {}
        }
        return out;
    }

    private void sendHelp(CommandSender s) {
        Msg.send(s, "<gold><bold>LorbeRa Komutlari</bold></gold>");
        Msg.send(s, "<gray>/wd reload</gray> <white>- Config yeniden yukle</white>");
        Msg.send(s, "<gray>/wd set <key> <value...></gray> <white>- Server degisken</white>");
        Msg.send(s, "<gray>/wd set world <world> <key> <value...></gray> <white>- World degisken</white>");
        Msg.send(s, "<gray>/wd set player <player> <key> <value...></gray> <white>- Player degisken</white>");
        Msg.send(s, "<gray>/wd remove [server|world|player] ...</gray> <white>- Degisken sil</white>");
        Msg.send(s, "<gray>/wd get [server|world|player] ...</gray> <white>- Degisken degeri</white>");
        Msg.send(s, "<gray>/wd list [server|world|player] ...</gray> <white>- Listele</white>");
        Msg.send(s, "<gray>/wd parse <text...></gray> <white>- Parse testi (%key% + PAPI)</white>");
        Msg.send(s, "<gray>/wd gui</gray> <white>- GUI panel</white>");
        Msg.send(s, "<gray>Placeholder (PAPI):</gray> <white>%wd_<key>%</white>");
        Msg.send(s, "<gray>Format:</gray> <white>MiniMessage</white> <gray>veya</gray> <white>& renkleri, &#RRGGBB</white>");
    }

    /**
     * Joins args from index from to the end with single spaces, so the original spacing between
     * words is lost. Example: {"set","k","a","b"} from 2 gives "a b"; from 4 or beyond gives "".
     */
    private static String joinArgs(String[] args, int from) {
        if (args.length <= from) return "";
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    /**
     * Case-insensitive; null is never a scope word.
     */
    private static boolean isScopeToken(String s) {
        if (s == null) return false;
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "server", "world", "player" -> true;
            default -> false;
        };
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only /wd is handled here; returning false for any other command lets Bukkit treat it as
        // unhandled.
        if (!command.getName().equalsIgnoreCase("wd")) return false;

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match case-insensitively, and the aliases del and delete map to remove.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "help" -> {
                sendHelp(sender);
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission("wd.reload")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.reload)</red>");
                    return true;
                }
                loadAll();
                Msg.send(sender, "<green>Config yenilendi.</green> <gray>Server:</gray> <white>" + store.serverSize()
                        + "</white> <gray>Worlds:</gray> <white>" + store.worldCount()
                        + "</white> <gray>Players:</gray> <white>" + store.playerCount() + "</white>");
                return true;
            }

            case "gui" -> {
                // The permission is checked only for players; any other sender gets the
                // players-only message.
                if (sender instanceof Player p) {
                    if (!sender.hasPermission("wd.gui")) {
                        Msg.send(sender, "<red>Yetkin yok. (wd.gui)</red>");
                        return true;
                    }
                    gui.openMain(p);
                } else {
                    Msg.send(sender, "<red>Bu komut sadece oyuncular icin.</red>");
                }
                return true;
            }

            case "parse" -> {
                if (!sender.hasPermission("wd.parse")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.parse)</red>");
                    return true;
                }
                if (args.length < 2) {
                    Msg.send(sender, "<red>Kullanim: /wd parse <text...></red>");
                    return true;
                }
                // From console the player is null, so only server values apply and no
                // PlaceholderAPI pass runs.
                Player p = sender instanceof Player pl ? pl : null;
                String text = joinArgs(args, 1);
                String parsed = parseTextFor(p, text);

                Msg.send(sender, "<gray>Girdi:</gray> " + Msg.escapeToLiteral(text));
                Msg.send(sender, "<gray>Cikti:</gray> " + Msg.escapeToLiteral(parsed));
                return true;
            }

            case "set" -> {
                if (!sender.hasPermission("wd.set")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.set)</red>");
                    return true;
                }
                // The shortest valid form is "/wd set key value", three args including "set".
                if (args.length < 3) {
                    Msg.send(sender, "<red>Kullanim: /wd set <key> <value...></red>");
                    Msg.send(sender, "<red>   veya: /wd set world <world> <key> <value...></red>");
                    Msg.send(sender, "<red>   veya: /wd set player <player> <key> <value...></red>");
                    return true;
                }

                int i = 1;
                String scope = "server";
                String scopeTarget = null;

                // A scope word counts as a scope only when at least four args are given. Example:
                // "/wd set world x" has three, so it sets server key "world" to "x". "/wd set
                // world w k" sets key k in world w to "", because no value args remain. "/wd set
                // server k v" uses i = 2.
                if (args.length >= 4 && isScopeToken(args[1])) {
                    scope = args[1].toLowerCase(Locale.ROOT);
                    if (scope.equals("world") || scope.equals("player")) {
                        scopeTarget = args[2];
                        i = 3;
                    } else {
                        i = 2; // server
                    }
                }

                // The key is passed as typed; the store decides whether it is valid, and a false
                // result is reported as an invalid key.
                String key = args[i];
                String value = joinArgs(args, i + 1);

                boolean ok = switch (scope) {
                    case "world" -> store.setWorld(scopeTarget, key, value, getConfig());
                    case "player" -> store.setPlayer(scopeTarget, key, value, getConfig());
                    default -> store.setServer(key, value, getConfig());
                };

                if (ok) {
                    // Saved only on success, so a rejected key leaves the config file untouched.
                    saveConfig();
                    Msg.send(sender, "<green>Kaydedildi:</green> <yellow>" + scope + "</yellow>" + (scopeTarget != null ? "<gray>[" + scopeTarget + "]</gray>" : "") + " <white>" + key + "</white> <gray>=</gray> " + Msg.escapeToLiteral(value));
                } else {
                    Msg.send(sender, "<red>Gecersiz key.</red>");
                }
                return true;
            }

            case "remove", "del", "delete" -> {
                if (!sender.hasPermission("wd.remove")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.remove)</red>");
                    return true;
                }
                if (args.length < 2) {
                    Msg.send(sender, "<red>Kullanim: /wd remove <key></red>");
                    Msg.send(sender, "<red>   veya: /wd remove world <world> <key></red>");
                    Msg.send(sender, "<red>   veya: /wd remove player <player> <key></red>");
                    return true;
                }

                int i = 1;
                String scope = "server";
                String scopeTarget = null;

                // Needs three args for scoped forms. "/wd remove world" has two, so it removes the
                // server key "world". "/wd remove world w" sets i to 3, equal to the length, and
                // is caught by the check below.
                if (args.length >= 3 && isScopeToken(args[1])) {
                    scope = args[1].toLowerCase(Locale.ROOT);
                    if (scope.equals("world") || scope.equals("player")) {
                        scopeTarget = args[2];
                        i = 3;
                    } else {
                        i = 2; // server
                    }
                }

                // world/player scope without a key
                if (i >= args.length) {
                    Msg.send(sender, "<red>Kullanim hatali.</red>");
                    return true;
                }

                String key = args[i];

                boolean ok = switch (scope) {
                    case "world" -> store.removeWorld(scopeTarget, key, getConfig());
                    case "player" -> store.removePlayer(scopeTarget, key, getConfig());
                    // server and any other scope word fall through to the server store.
                    default -> store.removeServer(key, getConfig());
                };

                if (ok) {
                    saveConfig();
                    Msg.send(sender, "<green>Silindi:</green> <white>" + key + "</white>");
                } else {
                    Msg.send(sender, "<red>Bulunamadi:</red> <white>" + key + "</white>");
                }
                return true;
            }

            case "get" -> {
                if (!sender.hasPermission("wd.get")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.get)</red>");
                    return true;
                }
                if (args.length < 2) {
                    Msg.send(sender, "<red>Kullanim: /wd get <key></red>");
                    return true;
                }

                // Without a scope word, the value is resolved for the sender with player > world >
                // server precedence.
                if (!isScopeToken(args[1])) {
                    String key = args[1];
                    Player p = sender instanceof Player pl ? pl : null;
                    String val = resolveFor(p, key);

                    // An empty result is ambiguous: the key may be stored with an empty value or
                    // be absent. existsAnywhere separates the two cases.
                    if (val.isEmpty() && !store.existsAnywhere(key)) {
                        Msg.send(sender, "<red>Bulunamadi:</red> <white>" + key + "</white>");
                        return true;
                    }
                    // The stored value is parsed again before display, so %key% references and
                    // PlaceholderAPI tokens inside it show expanded.
                    Msg.send(sender, "<yellow>" + key + "</yellow> <gray>=</gray> " + Msg.escapeToLiteral(parseTextFor(p, val)));
                    return true;
                }

                String scope = args[1].toLowerCase(Locale.ROOT);
                String target = null;
                String key;

                if (scope.equals("world") || scope.equals("player")) {
                    // World and player forms need get, scope, target and key, four args in all;
                    // the server form needs three.
                    if (args.length < 4) {
                        Msg.send(sender, "<red>Kullanim hatali.</red>");
                        return true;
                    }
                    target = args[2];
                    key = args[3];
                } else {
                    if (args.length < 3) {
                        Msg.send(sender, "<red>Kullanim hatali.</red>");
                        return true;
                    }
                    key = args[2];
                }

                // A direct lookup in one scope with no fallback, and unlike resolveFor the key is
                // not lower-cased first.
                String val = switch (scope) {
                    case "world" -> store.getWorld(target, key);
                    case "player" -> store.getPlayer(target, key);
                    default -> store.getServer(key);
                };

                if (val == null) {
                    Msg.send(sender, "<red>Bulunamadi:</red> <white>" + key + "</white>");
                    return true;
                }

                Player p = sender instanceof Player pl ? pl : null;
                Msg.send(sender, "<yellow>" + scope + "</yellow>" + (target != null ? "<gray>[" + target + "]</gray>" : "") +
                        " <white>" + key + "</white> <gray>=</gray> " + Msg.escapeToLiteral(parseTextFor(p, val)));
                return true;
            }

            case "list" -> {
                if (!sender.hasPermission("wd.list")) {
                    Msg.send(sender, "<red>Yetkin yok. (wd.list)</red>");
                    return true;
                }

                // A bare "/wd list" lists server keys, sorted alphabetically.
                if (args.length == 1 || args[1].equalsIgnoreCase("server")) {
                    String joined = store.serverKeys().stream().sorted().collect(Collectors.joining(", "));
                    if (joined.isBlank()) joined = "(bos)";
                    Msg.send(sender, "<gold>Server degiskenler</gold> <gray>(" + store.serverSize() + "):</gray> <white>" + joined + "</white>");
                    Msg.send(sender, "<gray>Digerleri:</gray> <white>/wd list world <world></white> <gray>veya</gray> <white>/wd list player <player></white>");
                    return true;
                }

                if (args[1].equalsIgnoreCase("world")) {
                    if (args.length < 3) {
                        // Without a world name, only the names of worlds that have variables are
                        // listed.
                        String worlds = store.worldNames().stream().sorted().collect(Collectors.joining(", "));
                        if (worlds.isBlank()) worlds = "(bos)";
                        Msg.send(sender, "<gold>World listesi:</gold> <white>" + worlds + "</white>");
                        return true;
                    }
                    String w = args[2];
                    String joined = store.worldKeys(w).stream().sorted().collect(Collectors.joining(", "));
                    if (joined.isBlank()) joined = "(bos)";
                    Msg.send(sender, "<gold>World</gold> <gray>[" + w + "]</gray> <gray>(" + store.worldSize(w) + "):</gray> <white>" + joined + "</white>");
                    return true;
                }

                if (args[1].equalsIgnoreCase("player")) {
                    if (args.length < 3) {
                        // Names are sorted before the limit, so the 30 shown are the first 30
                        // alphabetically.
                        String pls = store.playerNames().stream().sorted().limit(30).collect(Collectors.joining(", "));
                        if (pls.isBlank()) pls = "(bos)";
                        Msg.send(sender, "<gold>Player listesi</gold> <gray>(ilk 30):</gray> <white>" + pls + "</white>");
                        return true;
                    }
                    String pl = args[2];
                    String joined = store.playerKeys(pl).stream().sorted().collect(Collectors.joining(", "));
                    if (joined.isBlank()) joined = "(bos)";
                    Msg.send(sender, "<gold>Player</gold> <gray>[" + pl + "]</gray> <gray>(" + store.playerSize(pl) + "):</gray> <white>" + joined + "</white>");
                    return true;
                }

                // An unknown list scope shows the general help.
                sendHelp(sender);
                return true;
            }

            // Unknown subcommands show help and still return true, so Bukkit does not print the
            // command's usage text.
            default -> {
                sendHelp(sender);
                return true;
            }
        }
    }
}
