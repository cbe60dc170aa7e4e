package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the PlaceholderAPI plug-in (stubs/): it holds the registered expansions by identifier. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public void register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }
}
