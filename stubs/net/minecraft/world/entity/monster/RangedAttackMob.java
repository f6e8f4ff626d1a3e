// Stand-in for Minecraft's RangedAttackMob: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that can shoot at a target. */
public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
