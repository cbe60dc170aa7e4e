package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Bukkit API's server (stubs/); standin.StandInServer is the one host. */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();
}
