package org.bukkit;

/** Stand-in for the Bukkit API's materials (stubs/): the ones LorbeRa names. */
public enum Material {
    AIR, ARROW, BARRIER, BOOK, EMERALD, GRASS_BLOCK, OAK_SIGN, PAPER, PLAYER_HEAD, SPECTRAL_ARROW
}
