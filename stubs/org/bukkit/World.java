package org.bukkit;

import org.bukkit.generator.WorldInfo;

/** Stand-in for the Bukkit API's world (stubs/). */
public interface World extends WorldInfo {}
