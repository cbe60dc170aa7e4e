package org.bukkit.plugin;

/** Stand-in for the Bukkit API's plugin (stubs/). */
public interface Plugin {
    PluginDescriptionFile getDescription();
}
