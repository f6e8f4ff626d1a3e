// Stand-in for Minecraft's RandomLookAroundGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Kept with its mob; does nothing (no AI here). */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }
}
