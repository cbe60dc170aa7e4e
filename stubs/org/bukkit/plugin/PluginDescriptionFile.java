package org.bukkit.plugin;

import java.util.Map;

/** Stand-in for the Bukkit API's plugin.yml reader (stubs/). */
public class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) { this.yaml = yaml; }

    /**
     * A missing name gives the text null here; Bukkit rejects such a plugin.yml.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMain() { return String.valueOf(yaml.get("main")); }

    public Map<?, ?> getCommands() { return yaml.get("commands") instanceof Map<?, ?> m ? m : Map.of(); }
}
