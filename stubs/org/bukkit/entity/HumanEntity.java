package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

/** Stand-in for the Bukkit API's human entity (stubs/): whoever clicks a menu. */
public interface HumanEntity extends InventoryHolder {}
