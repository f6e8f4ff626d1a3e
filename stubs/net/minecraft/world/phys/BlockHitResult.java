// Stand-in for Minecraft's BlockHitResult: only what Tensura Minesura calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
