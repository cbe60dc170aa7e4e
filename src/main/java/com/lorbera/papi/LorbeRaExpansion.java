package com.lorbera.papi;

import com.lorbera.LorbeRa;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion: %wd_<key>% gives the key's value resolved for the player (player, then
 * world, then server scope).
 */
public class LorbeRaExpansion extends PlaceholderExpansion {
    private final LorbeRa plugin;

    public LorbeRaExpansion(LorbeRa plugin) { this.plugin = plugin; }

    @Override
    public String getIdentifier() { return "wd"; }

    @Override
    public String getAuthor() { return "LorbeRa"; }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        return plugin.resolveFor(player, params);
    }
}
