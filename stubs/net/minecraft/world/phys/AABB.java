// Stand-in for Minecraft's AABB: only what Tensura Minesura calls.
package net.minecraft.world.phys;

public class AABB {
}
