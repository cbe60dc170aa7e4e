package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Bukkit API's configuration section (stubs/). Paths are dotted: setting a.b.c
 * makes the sections a and a.b, and setting a path to null removes it.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Only the keys of this section itself; LorbeRa asks for no deep listing. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection child;
        if (values.get(head) instanceof ConfigurationSection s) child = s;
        else if (value == null) return;
        else values.put(head, child = new ConfigurationSection());
        child.set(path.substring(dot + 1), value);
    }

    /** Nested maps, as read from YAML, become sections. */
    protected void fill(Map<?, ?> map) {
        map.forEach((k, v) -> {
            Object value = v;
            if (v instanceof Map<?, ?> m) {
                ConfigurationSection s = new ConfigurationSection();
                s.fill(m);
                value = s;
            }
            values.put(String.valueOf(k), value);
        });
    }

    /** Sections become nested maps again, for writing YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
