package org.bukkit;

/** Stand-in for the Bukkit API's location (stubs/): only the world is kept, as nothing reads a position. */
public class Location {
    private final World world;

    public Location(World world) { this.world = world; }
}
