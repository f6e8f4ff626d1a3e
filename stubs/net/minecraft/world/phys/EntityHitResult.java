// Stand-in for Minecraft's EntityHitResult: only what Tensura Minesura calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
