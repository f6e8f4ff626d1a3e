// Stand-in for Minecraft's FollowOwnerGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;

/**
 * An unseated tamed mob walks after its owner once farther than the start distance, until within the stop
 * distance; 12 blocks or more away it is put next to the owner.
 */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Entity owner() {
        Entity owner = this.tamable.getOwner();
        return owner != null && owner.isAlive() && !owner.isSpectator() && owner.level() == this.tamable.level()
                && !this.tamable.isOrderedToSit() ? owner : null;
    }

    @Override
    public boolean canUse() {
        Entity owner = owner();
        return owner != null && this.tamable.distanceToSqr(owner) >= this.startDistance * this.startDistance;
    }

    @Override
    public boolean canContinueToUse() {
        Entity owner = owner();
        return owner != null && this.tamable.distanceToSqr(owner) > this.stopDistance * this.stopDistance;
    }

    @Override
    public void stop() {
        this.tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        Entity owner = owner();
        if (owner == null) {
            return;
        }
        if (this.tamable.distanceToSqr(owner) >= 144.0) {
            this.tamable.moveTo(owner.getX(), owner.getY(), owner.getZ());
            this.tamable.getNavigation().stop();
        } else {
            this.tamable.getNavigation().moveTo(owner, this.speedModifier);
        }
    }
}
