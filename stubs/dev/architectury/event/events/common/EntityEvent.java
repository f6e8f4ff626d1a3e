// Stand-in for Architectury's EntityEvent: only what Tensura Minesura calls.
package dev.architectury.event.events.common;

import dev.architectury.event.EventResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    @FunctionalInterface
    interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }
}
