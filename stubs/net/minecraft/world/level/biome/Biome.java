// Stand-in for Minecraft's Biome: only what Tensura Minesura calls.
package net.minecraft.world.level.biome;

public class Biome {
}
