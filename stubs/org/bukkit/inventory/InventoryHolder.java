package org.bukkit.inventory;

/** Stand-in for the Bukkit API's inventory holder (stubs/). */
public interface InventoryHolder {}
