package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Stand-in for PlaceholderAPI's expansion base class (stubs/). */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value for %<identifier>_<params>%, or null to leave it as it is. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    /** Registers with the PlaceholderAPI plug-in; false when it is not enabled. */
    public boolean register() {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi)) return false;
        papi.register(this);
        return true;
    }
}
