// Stand-in for Minecraft's FluidState: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

public class FluidState {
}
