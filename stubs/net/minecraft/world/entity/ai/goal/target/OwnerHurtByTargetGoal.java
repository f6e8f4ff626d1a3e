// Stand-in for Minecraft's OwnerHurtByTargetGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

/** Kept with its mob; does nothing (no AI here). */
public class OwnerHurtByTargetGoal extends Goal {
    private final TamableAnimal tameAnimal;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        this.tameAnimal = tameAnimal;
    }
}
