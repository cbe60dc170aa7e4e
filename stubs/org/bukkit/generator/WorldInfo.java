package org.bukkit.generator;

/** Stand-in for the Bukkit API's world info (stubs/). */
public interface WorldInfo {
    String getName();
}
