package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.feature.relic.RelicEffects;
import com.daltario.tensura_minesura.feature.relic.UtilityRelicState;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 * Applies the Antiheal rule addon-wide:
 *
 * <ul>
 *   <li>Effect present → healing multiplied by {@code 1 - clamp(REDUCTION_PCT * (1 - resistance), 0, 1)},
 *       where the resistance comes from {@link RelicEffects#getAntihealResistance}.</li>
 *   <li>Relic wiring — every hit taken refreshes Antiheal on entities that have the
 *       {@code antiheal} utility relic.</li>
 * </ul>
 */
public class AntihealEvents {

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        // Healing is adjusted only on the server.
        if (entity.level().isClientSide()) return;

        // Relic-based received-healing multiplier, applied regardless of Antiheal.
        event.setAmount(event.getAmount() * RelicEffects.getHealReceivedMultiplier(entity));

        // The relic multiplier has already been applied above, so it stays in effect even with
        // Antiheal disabled.
        if (!AntihealConfig.ENABLED.get()) return;
        if (!entity.hasEffect(ModEffects.ANTIHEAL)) return;

        float reduction = AntihealConfig.REDUCTION_PCT.get().floatValue();
        // The target's antiheal resistance scales the reduction down.
        reduction *= (1.0f - RelicEffects.getAntihealResistance(entity));
        // The clamp keeps the reduction in 0–1. Example: 0.5 × (1 − 0.4) = 0.3, so healing is
        // multiplied by 0.7. A resistance above 1 would give a negative reduction, which clamps to
        // 0.
        reduction = Math.max(0.0f, Math.min(1.0f, reduction));
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

    @SubscribeEvent
    public void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!AntihealConfig.ENABLED.get()) return;

        // Only entities with the antiheal utility relic (any tier).
        if (UtilityRelicState.getTier(entity, "antiheal") < 0) return;

        // Refresh on every taken hit, no cooldown.
        entity.addEffect(new MobEffectInstance(ModEffects.ANTIHEAL,
                AntihealConfig.RELIC_DURATION_TICKS.get(), 0, false, true, true));
    }
}
