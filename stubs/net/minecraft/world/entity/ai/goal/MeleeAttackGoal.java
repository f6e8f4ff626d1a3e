// Stand-in for Minecraft's MeleeAttackGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal {
}
