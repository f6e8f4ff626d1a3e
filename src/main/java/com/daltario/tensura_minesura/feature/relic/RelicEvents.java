package com.daltario.tensura_minesura.feature.relic;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Event-bus listeners for relic-specific mechanics that cannot be expressed
 * through Curios or Tensura attribute modifiers alone.
 * Only relics that require actual event interception live here.
 */
public class RelicEvents {

    /**
     * Cancels fall damage for entities flagged as fall-immune by a relic.
     */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();

        // Only fall damage is considered; every other source passes through untouched.
        if (!event.getSource().is(DamageTypes.FALL)) return;
        if (!RelicEffects.isFallImmune(entity)) return;

        // Cancelling drops the whole hit rather than reducing it, whatever the height or amount.
        event.setCanceled(true);
    }
}
