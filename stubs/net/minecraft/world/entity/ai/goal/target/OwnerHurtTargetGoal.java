// Stand-in for Minecraft's OwnerHurtTargetGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

/** Kept with its mob; does nothing (no AI here). */
public class OwnerHurtTargetGoal extends Goal {
    private final TamableAnimal tameAnimal;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        this.tameAnimal = tameAnimal;
    }
}
