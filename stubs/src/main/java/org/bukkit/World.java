package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

/** Stand-in for the Bukkit API: no registry here serves it. */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Each 16 by 16 column of blocks takes the next biome in turn.
    public Biome getBiome(int x, int z) {
        Biome[] biomes = Biome.values();
        return biomes[Math.floorMod((x >> 4) + (z >> 4), biomes.length)];
    }

    // A flat world: bedrock at 0, stone, dirt, grass at 64 and air above.
    public Block getBlockAt(int x, int y, int z) {
        Material type = y <= 0 ? Material.BEDROCK : y < 61 ? Material.STONE : y < 64 ? Material.DIRT
                : y == 64 ? Material.GRASS : Material.AIR;
        return new Block(type);
    }
}
