// Stand-in for Minecraft's LightBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class LightBlock {
}
