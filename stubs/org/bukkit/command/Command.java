package org.bukkit.command;

/** Stand-in for the Bukkit API's command (stubs/): a command from plugin.yml by name. */
public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
