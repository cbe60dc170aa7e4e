package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API's scheduler (stubs/): tasks wait for the server loop, which runs them after the current action. */
public class BukkitScheduler {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void runTask(Plugin plugin, Runnable task) { tasks.add(task); }

    /** Called by the server loop once the current action is done. */
    public void runPending() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
