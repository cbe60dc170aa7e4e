/*
 * Identifies one variable scope (the server, a named world or a named player) and forwards key
 * listing, reads, writes and removals to the matching ScopeStore methods. For world and player
 * views, target is passed along. It also supplies the inventory title GuiManager uses for variable
 * lists.
 */
package com.lorbera.gui;

import com.lorbera.ScopeStore;

import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class View {
    public final ViewKind kind;
    /**
     * Null for SERVER views.
     */
    public final String target; // world/player

    private View(ViewKind kind, String target) {
        this.kind = kind;
        this.target = target;
    }

    public static View server() { return new View(ViewKind.SERVER, null); }
    public static View world(String world) { return new View(ViewKind.WORLD, world); }
    public static View player(String player) { return new View(ViewKind.PLAYER, player); }

    /**
     * Every title starts with "LorbeRa", which onClick needs in order to claim the click and
     * send it to the list handler.
     */
    public String title() {
        return switch (kind) {
            case SERVER -> "LorbeRa • Server";
            case WORLD -> "LorbeRa • World: " + target;
            case PLAYER -> "LorbeRa • Player: " + target;
        };
    }

    /**
     * Empty for the server scope, otherwise the target in brackets, so world "nether" gives
     * "[nether]".
     */
    public String scopeSuffix() {
        return switch (kind) {
            case SERVER -> "";
            case WORLD, PLAYER -> "[" + target + "]";
        };
    }

    public Set<String> keys(ScopeStore store) {
        return switch (kind) {
            case SERVER -> store.serverKeys();
            case WORLD -> store.worldKeys(target);
            case PLAYER -> store.playerKeys(target);
        };
    }

    public String get(ScopeStore store, String key) {
        return switch (kind) {
            case SERVER -> store.getServer(key);
            case WORLD -> store.getWorld(target, key);
            case PLAYER -> store.getPlayer(target, key);
        };
    }

    /**
     * Returns the store's success flag, and GuiManager saves the config only when it is true.
     */
    public boolean set(ScopeStore store, String key, String value, FileConfiguration cfg) {
        return switch (kind) {
            case SERVER -> store.setServer(key, value, cfg);
            case WORLD -> store.setWorld(target, key, value, cfg);
            case PLAYER -> store.setPlayer(target, key, value, cfg);
        };
    }

    /**
     * Like set, the boolean comes straight from the store and decides whether the config is saved.
     */
    public boolean remove(ScopeStore store, String key, FileConfiguration cfg) {
        return switch (kind) {
            case SERVER -> store.removeServer(key, cfg);
            case WORLD -> store.removeWorld(target, key, cfg);
            case PLAYER -> store.removePlayer(target, key, cfg);
        };
    }
}
