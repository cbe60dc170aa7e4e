package org.bukkit.command;

/** Stand-in for the Bukkit API's command sender (stubs/). */
public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
