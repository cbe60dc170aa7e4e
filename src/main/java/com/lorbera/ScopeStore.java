/*
 * Keeps string variables in three scopes (server-wide, per world and per player), loaded from the
 * "vars" section of a FileConfiguration and written back into that same object on each change.
 * loadFrom rebuilds all three maps from scratch, and each set or remove method updates the
 * in-memory map and the configuration together, so callers should pass the configuration they
 * loaded from. This class never writes the configuration to disk. Keys and world or player ids are
 * stored lowercased, so lookups ignore case.
 */
package com.lorbera;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ScopeStore {
  /**
   * Reserved child names under vars: top-level keys with these names are not read as server
   * variables, and setServer and removeServer never clear vars.<name> for them.
   */
  private static final Set<String> SECTIONS = Set.of("server", "worlds", "players");
  private final Map<String, String> serverVars = new HashMap<>();
  /**
   * Maps a lowercased world name to that world's lowercased key to value map; loadFrom can store
   * an empty inner map for a world section holding only nested sections.
   */
  private final Map<String, Map<String, String>> worldVars = new HashMap<>();
  private final Map<String, Map<String, String>> playerVars = new HashMap<>();

  public void loadFrom(FileConfiguration cfg) {
    // Clearing first makes this a full reload, so variables removed from the file do not survive;
    // with no vars section, all three scopes end up empty.
    serverVars.clear(); worldVars.clear(); playerVars.clear();
    ConfigurationSection vars = cfg.getConfigurationSection("vars");
    if (vars == null) return;
    // Preferred schema: vars.server.*, vars.worlds.<world>.*, vars.players.<player>.*
    ConfigurationSection server = vars.getConfigurationSection("server");
    ConfigurationSection worlds = vars.getConfigurationSection("worlds");
    ConfigurationSection players = vars.getConfigurationSection("players");

    // Load server-scope (accept vars.server and legacy top-level keys under vars)
    if (server != null) {
      // Loaded before the top-level keys so that putIfAbsent below lets vars.server win:
      // vars.server.motd=a with vars.motd=b yields motd=a.
      loadFlatInto(server, serverVars);
    }
    // Top-level keys under vars are server variables too, kept until setServer moves them; a
    // vars.server value wins. The reserved section names and any nested sections are skipped.
    for (String k : vars.getKeys(false)) {
      if (SECTIONS.contains(k.toLowerCase(Locale.ROOT))) continue;
      Object v = vars.get(k);
      if (v instanceof ConfigurationSection) continue;
      // String.valueOf stores non-string values as text, e.g. a YAML number 5 becomes "5".
      serverVars.putIfAbsent(k.toLowerCase(Locale.ROOT), String.valueOf(v));
    }
    // Worlds
    if (worlds != null) {
      for (String world : worlds.getKeys(false)) {
        ConfigurationSection wsec = worlds.getConfigurationSection(world);
        if (wsec == null) continue;
        Map<String, String> map = new HashMap<>();
        loadFlatInto(wsec, map);
        // Names differing only in case land on the same key, so the later section's map replaces
        // the earlier one.
        worldVars.put(world.toLowerCase(Locale.ROOT), map);
      }
    }
    // Players
    if (players != null) {
      for (String player : players.getKeys(false)) {
        ConfigurationSection psec = players.getConfigurationSection(player);
        if (psec == null) continue;
        Map<String, String> map = new HashMap<>();
        loadFlatInto(psec, map);
        playerVars.put(player.toLowerCase(Locale.ROOT), map);
      }
    }
  }

  private void loadFlatInto(ConfigurationSection sec, Map<String, String> out) {
    for (String k : sec.getKeys(false)) {
      Object valObj = sec.get(k);
      // Only one level is read: nested sections are skipped, and keys differing only in case
      // overwrite each other.
      if (valObj == null || valObj instanceof ConfigurationSection) continue;
      out.put(k.toLowerCase(Locale.ROOT), String.valueOf(valObj));
    }
  }

  /**
   * Scans every world and player map in turn, so cost grows with the number of worlds and players
   * stored.
   */
  public boolean existsAnywhere(String key) {
    if (key == null) return false;
    String k = key.toLowerCase(Locale.ROOT);
    if (serverVars.containsKey(k)) return true;
    for (Map<String, String> m : worldVars.values()) if (m.containsKey(k)) return true;
    for (Map<String, String> m : playerVars.values()) if (m.containsKey(k)) return true;
    return false;
  }

  /**
   * Builds a new set, so a key present in several scopes appears once and callers can change the
   * result without touching the store.
   */
  public Set<String> allKeysUnion() {
    Set<String> keys = new HashSet<>(serverVars.keySet());
    for (Map<String, String> m : worldVars.values()) keys.addAll(m.keySet());
    for (Map<String, String> m : playerVars.values()) keys.addAll(m.keySet());
    return keys;
  }

  // Server scope accessors/mutators (persist to vars.server.* and clean old top-level vars.*)
  public String getServer(String key) { return key == null ? null : serverVars.get(key.toLowerCase(Locale.ROOT)); }
  /**
   * A null value is kept in memory as "", but cfg.set with null removes the path, so after a
   * reload the key is gone.
   */
  public boolean setServer(String key, String value, FileConfiguration cfg) {
    String k = normalizeKey(key); if (k == null) return false;
    serverVars.put(k, value == null ? "" : value);
    cfg.set("vars.server." + k, value);
    // Drops any legacy vars.<key> copy so the value exists only under vars.server. A key named like
    // a section has no such copy, and clearing it would wipe that section.
    if (!SECTIONS.contains(k)) cfg.set("vars." + k, null);
    return true;
  }
  /**
   * Returns false without touching the configuration when the key is not in memory.
   */
  public boolean removeServer(String key, FileConfiguration cfg) {
    String k = normalizeKey(key); if (k == null) return false;
    if (!serverVars.containsKey(k)) return false;
    serverVars.remove(k);
    cfg.set("vars.server." + k, null);
    if (!SECTIONS.contains(k)) cfg.set("vars." + k, null);
    return true;
  }
  public int serverSize() { return serverVars.size(); }
  /**
   * Returns the live key view of the map, so it reflects later changes.
   */
  public Set<String> serverKeys() { return serverVars.keySet(); }

  // World scope
  public String getWorld(String world, String key) {
    if (world == null || key == null) return null;
    Map<String, String> m = worldVars.get(world.toLowerCase(Locale.ROOT));
    return m == null ? null : m.get(key.toLowerCase(Locale.ROOT));
  }
  /**
   * Names that fail normalizeId, such as "My World" (space) or "a.b" (dot), make this return false
   * with nothing changed.
   */
  public boolean setWorld(String world, String key, String value, FileConfiguration cfg) {
    String w = normalizeId(world); String k = normalizeKey(key);
    if (w == null || k == null) return false;
    worldVars.computeIfAbsent(w, ww -> new HashMap<>()).put(k, value == null ? "" : value);
    cfg.set("vars.worlds." + w + "." + k, value);
    return true;
  }
  public boolean removeWorld(String world, String key, FileConfiguration cfg) {
    String w = normalizeId(world); String k = normalizeKey(key);
    if (w == null || k == null) return false;
    Map<String, String> m = worldVars.get(w);
    if (m == null || !m.containsKey(k)) return false;
    m.remove(k);
    cfg.set("vars.worlds." + w + "." + k, null);
    // Dropping an emptied world from both memory and config keeps worldCount and worldNames from
    // listing worlds with no variables.
    if (m.isEmpty()) { worldVars.remove(w); cfg.set("vars.worlds." + w, null); }
    return true;
  }
  public int worldCount() { return worldVars.size(); }
  public Set<String> worldNames() { return worldVars.keySet(); }
  /**
   * These lookups lowercase but do not trim, unlike setWorld, so " world" will not match a world
   * saved as "world".
   */
  public int worldSize(String world) { Map<String, String> m = world == null ? null : worldVars.get(world.toLowerCase(Locale.ROOT)); return m == null ? 0 : m.size(); }
  public Set<String> worldKeys(String world) { Map<String, String> m = world == null ? null : worldVars.get(world.toLowerCase(Locale.ROOT)); return m == null ? Collections.emptySet() : m.keySet(); }

  // Player scope
  public String getPlayer(String player, String key) {
    if (player == null || key == null) return null;
    Map<String, String> m = playerVars.get(player.toLowerCase(Locale.ROOT));
    return m == null ? null : m.get(key.toLowerCase(Locale.ROOT));
  }
  public boolean setPlayer(String player, String key, String value, FileConfiguration cfg) {
    String p = normalizeId(player); String k = normalizeKey(key);
    if (p == null || k == null) return false;
    // A player's map is created on first set; the id becomes part of the config path
    // vars.players.<id>.<key>.
    playerVars.computeIfAbsent(p, pp -> new HashMap<>()).put(k, value == null ? "" : value);
    cfg.set("vars.players." + p + "." + k, value);
    return true;
  }
  public boolean removePlayer(String player, String key, FileConfiguration cfg) {
    String p = normalizeId(player); String k = normalizeKey(key);
    if (p == null || k == null) return false;
    Map<String, String> m = playerVars.get(p);
    if (m == null || !m.containsKey(k)) return false;
    m.remove(k);
    cfg.set("vars.players." + p + "." + k, null);
    // Same pruning as removeWorld: a player left with no keys is removed from memory and from the
    // config.
    if (m.isEmpty()) { playerVars.remove(p); cfg.set("vars.players." + p, null); }
    return true;
  }
  public int playerCount() { return playerVars.size(); }
  public Set<String> playerNames() { return playerVars.keySet(); }
  public int playerSize(String player) { Map<String, String> m = player == null ? null : playerVars.get(player.toLowerCase(Locale.ROOT)); return m == null ? 0 : m.size(); }
  public Set<String> playerKeys(String player) { Map<String, String> m = player == null ? null : playerVars.get(player.toLowerCase(Locale.ROOT)); return m == null ? Collections.emptySet() : m.keySet(); }

  /**
   * Trims, lowercases, then allows only [a-z0-9_-]+, as a dot would split the config path. For
   * example, " My_Key " becomes "my_key", while "my key", "a.b" or "" give null and make callers
   * return false.
   */
  private String normalizeKey(String key) {
    if (key == null) return null;
    String k = key.trim().toLowerCase(Locale.ROOT);
    if (k.isEmpty()) return null;
    if (!k.matches("[a-z0-9_-]+")) return null;
    return k;
  }
  /**
   * Same rule as normalizeKey for world and player ids: "Steve" becomes "steve", while "Two Words"
   * gives null.
   */
  private String normalizeId(String id) {
    if (id == null) return null;
    String s = id.trim().toLowerCase(Locale.ROOT);
    if (s.isEmpty()) return null;
    if (!s.matches("[a-z0-9_-]+")) return null;
    return s;
  }
}
