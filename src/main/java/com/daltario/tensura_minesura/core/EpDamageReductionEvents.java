package com.daltario.tensura_minesura.core;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Reduces incoming damage based on the victim's base maximum EP.
 * <p>
 * The reduction grows linearly up to the configured EP cap, where it reaches the configured
 * maximum reduction percent.
 */
public class EpDamageReductionEvents {

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        // Cancelled hits and zero-damage hits are left untouched.
        if (event.isCanceled() || event.getAmount() <= 0) {
            return;
        }

        EpDamageReductionSavedData data = EpDamageReductionSavedData.get(level);
        if (!data.isEnabled()) {
            return;
        }

        float reduction = reductionFraction(victim, data);
        if (reduction <= 0) {
            return;
        }

        event.setAmount(event.getAmount() * (1 - reduction));
    }

    /**
     * Applies the same reduction to spiritual damage reported through
     * {@link TensuraEntityEvents#SPIRITUAL_HURT_EVENT}.
     */
    public static void registerSpiritualHurtReduction() {
        // Every path returns pass, so other listeners still run. The reduction is applied by
        // changing damage in place.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((target, attacker, amount, resist, damage, source) -> {
            if (target.level().isClientSide()) {
                return EventResult.pass();
            }
            if (!(target.level() instanceof ServerLevel level)) {
                return EventResult.pass();
            }
            EpDamageReductionSavedData data = EpDamageReductionSavedData.get(level);
            if (!data.isEnabled()) {
                return EventResult.pass();
            }
            float reduction = reductionFraction(target, data);
            if (reduction <= 0) {
                return EventResult.pass();
            }
            damage.set(damage.get() * (1 - reduction));
            return EventResult.pass();
        });
    }

    /**
     * Example: cap 2,000,000 and max 90%. At 500,000 EP the fraction is 0.25 × 0.9 = 0.225, so 10
     * damage becomes 7.75. At or above the cap the fraction is 0.9.
     */
    private static float reductionFraction(LivingEntity entity, EpDamageReductionSavedData data) {
        double ep = EnergyHelper.getBaseMaxEP(entity);
        // The clamps cover saved values the commands never produce: a cap below 1 cannot divide by
        // zero, and the percent stays within 0 to 100.
        double cap = Math.max(1, data.getEpCap());
        double maxReduction = Math.max(0, Math.min(100, data.getMaxReductionPercent())) / 100.0D;
        // Reduction grows linearly with EP and plateaus at maxReduction once EP reaches cap.
        return (float) (Math.min(1.0D, ep / cap) * maxReduction);
    }
}
