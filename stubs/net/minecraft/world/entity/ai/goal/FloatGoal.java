// Stand-in for Minecraft's FloatGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Kept with its mob; does nothing (no AI here). */
public class FloatGoal extends Goal {
    private final Mob mob;

    /**
     * Minecraft's sets the JUMP flag and makes the mob jump in water; this does neither.
     */
    public FloatGoal(Mob mob) {
        this.mob = mob;
    }
}
