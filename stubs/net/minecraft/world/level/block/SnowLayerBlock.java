// Stand-in for Minecraft's SnowLayerBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class SnowLayerBlock {
}
