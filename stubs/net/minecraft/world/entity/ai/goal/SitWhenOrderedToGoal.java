// Stand-in for Minecraft's SitWhenOrderedToGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.TamableAnimal;

/** Usable while the mob is ordered to sit; the sitting pose follows the order. */
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return this.mob.isTame() && this.mob.isOrderedToSit();
    }

    @Override
    public void start() {
        this.mob.setInSittingPose(true);
    }

    @Override
    public void stop() {
        this.mob.setInSittingPose(false);
    }
}
