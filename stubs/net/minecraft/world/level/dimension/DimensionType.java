// Stand-in for Minecraft's DimensionType: only what Tensura Minesura calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
