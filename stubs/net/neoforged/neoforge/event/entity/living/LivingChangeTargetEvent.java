// Stand-in for NeoForge's LivingChangeTargetEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a mob is about to change its target; cancelled = keeps the old one. */
public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    /**
     * Fixed here, unlike NeoForge, where handlers may replace the target.
     */
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
