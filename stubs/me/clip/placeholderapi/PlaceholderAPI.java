package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's entry point (stubs/): each %<identifier>_<params>% goes to the
 * expansion registered under that identifier; unknown ones, and those it answers null to, stay.
 */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]+)%");

    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        if (text == null || !(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi)) return text;
        return PLACEHOLDER.matcher(text).replaceAll(m -> {
            PlaceholderExpansion expansion = papi.expansions.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, m.group(2));
            return Matcher.quoteReplacement(value == null ? m.group() : value);
        });
    }
}
