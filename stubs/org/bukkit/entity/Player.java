/*
 * Declares only the player members this plug-in calls, with no bodies; Paper's Player interface
 * has many more.
 */
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Paper API's player (stubs/): the members LorbeRa calls. */
public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    void sendMessage(Component message);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
