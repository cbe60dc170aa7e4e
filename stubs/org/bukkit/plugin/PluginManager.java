package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API's plugin manager (stubs/): enabled plug-ins and the @EventHandler methods of their listeners. */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public Collection<JavaPlugin> getPlugins() { return plugins.values(); }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
        plugin.onEnable();
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit ties each handler to its plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.add(Map.entry(listener, m));
        }
    }

    /** Hands the event to every handler whose parameter type it is. */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> h : handlers) {
            if (!h.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getValue().invoke(h.getKey(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failing handler stops the event here, whereas Bukkit logs the error and goes
                // on to the next handler.
                throw new IllegalStateException("event handler failed: " + h.getValue(), e);
            }
        }
    }
}
