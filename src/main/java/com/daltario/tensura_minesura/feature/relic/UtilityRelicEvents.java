package com.daltario.tensura_minesura.feature.relic;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Central event hooks for UTILITY relic effects that need to intercept incoming/outgoing damage.
 * Ironclad's multiplier is applied here directly.
 */
public class UtilityRelicEvents {

    @SubscribeEvent
    public void onOutgoingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;

        DamageSource src = event.getSource();
        float amount = event.getAmount();
        boolean matched = false;

        // Specific-type checks (fire/ice/lightning/etc.) take priority over the generic
        // physical/magic fallback.
        if (TensuraDamageHelper.isFireDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.FIRE);
            matched = true;
        } else if (TensuraDamageHelper.isCold(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.ICE);
            matched = true;
        } else if (TensuraDamageHelper.isLightningDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.LIGHTNING);
            matched = true;
        } else if (TensuraDamageHelper.isWindDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.WIND);
            matched = true;
        } else if (TensuraDamageHelper.isWaterDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.WATER);
            matched = true;
        } else if (TensuraDamageHelper.isEarthDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.EARTH);
            matched = true;
        } else if (TensuraDamageHelper.isLightDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.LIGHT);
            matched = true;
        } else if (TensuraDamageHelper.isDarkDamage(src)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.DARK);
            matched = true;
        }

        // Arrow multiplier applies on top of any element match and replaces the
        // physical/magic fallback.
        if (src.getDirectEntity() instanceof AbstractArrow) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.ARROW);
            matched = true;
        } else if (!matched) {
            // Generic physical/magic checks — only reached if no specific element matched.
            if (TensuraDamageHelper.isPhysicalAttack(src)) {
                amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.PHYSICAL);
                matched = true;
            } else if (TensuraDamageHelper.isTensuraMagic(src)) {
                amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.MAGIC);
                matched = true;
            }
        }

        // SimplySwords weapon check — applies only if:
        // 1. Source is a player
        // 2. The player is using a SimplySwords weapon
        // This applies regardless of which damage type was matched; any other hit takes
        // the other-weapons multiplier.
        if (attacker instanceof Player player && UtilityRelicPool.isSimplySwordsWeapon(player)) {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.SIMPLYSWORDS_SPELL);
            matched = true;
        } else {
            amount *= RelicEffects.getElementMultiplier(attacker, RelicEffects.Element.NON_SIMPLYSWORDS);
            matched = true;
        }

        // Only modify amount if some multiplier was applied.
        if (matched) {
            event.setAmount(amount);
        }
    }

    @SubscribeEvent
    public void onIncomingDamageMultiplier(LivingIncomingDamageEvent event) {
        // Only apply on server
        if (event.getEntity().level().isClientSide()) return;

        float mult = RelicEffects.getDamageTakenMultiplier(event.getEntity());
        ModContent.LOGGER.info("[DmgStackTest] Ironclad fired: entity={} mult={} amountBefore={}",
                event.getEntity(), mult, event.getAmount());
        if (mult == 1.0f) return;
        event.setAmount(event.getAmount() * mult);
        ModContent.LOGGER.info("[DmgStackTest] Ironclad amountAfter={}", event.getAmount());
    }

}
