package org.bukkit.block;

/** Stand-in for the Bukkit API: no registry here serves it. */
public enum Biome {
    OCEAN, PLAINS, DESERT, FOREST, TAIGA, SWAMPLAND
}
