// Stand-in for Minecraft's LivingEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
