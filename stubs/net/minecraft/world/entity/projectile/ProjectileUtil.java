// Stand-in for Minecraft's ProjectileUtil: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
