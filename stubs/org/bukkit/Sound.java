package org.bukkit;

/** Stand-in for the Bukkit API's sounds (stubs/): the one LorbeRa plays. */
public enum Sound {
    UI_BUTTON_CLICK
}
