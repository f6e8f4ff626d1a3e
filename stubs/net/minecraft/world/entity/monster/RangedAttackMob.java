// Stand-in for Minecraft's RangedAttackMob: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
