/*
 * Reacts to each incoming damage event and, when enabled, inspects the attacker's weapon for two
 * enchantments. Soul Eater deals extra spiritual damage proportional to the incoming amount.
 * Barrier Piercing keeps growing one negative total multiplier on the victim's Multilayer Barrier
 * attribute. The handler is an instance method, so an instance has to be registered on the event
 * bus, and it reads the config values fresh on every hit.
 */
package com.daltario.tensura_minesura.event;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Implements the nerfs configured in {@link EngravingNerfConfig} for Soul Eater
 * and Barrier Piercing.
 *
 * <p>Does nothing when {@link EngravingNerfConfig#ENABLED} is false.
 */
public class EngravingNerfEvents {

    /**
     * A single fixed id makes repeated hits update one modifier instead of piling up separate
     * ones.
     */
    private static final ResourceLocation BARRIER_PIERCE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "engraving_barrier_piercing");

    /**
     * Applies the config-scaled Soul Eater spiritual damage and stacks the
     * Barrier Piercing modifier on the victim's Multilayer Barrier.
     */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!EngravingNerfConfig.ENABLED.get()) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Runs only on the server side, so attribute changes and extra damage are not applied
        // twice.
        if (attacker.level().isClientSide()) return;
        // Cancelled or zero-damage hits are skipped, so neither enchantment triggers on blocked
        // attacks.
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;

        DamageSource source = event.getSource();
        ItemStack weapon = source.getWeaponItem();
        // Unarmed and projectile-less sources end here, because both enchantments are read from
        // the weapon stack.
        if (weapon == null || weapon.isEmpty()) return;

        LivingEntity victim = event.getEntity();

        int soulEaterLevel = TensuraEnchantmentHelper.getEnchantmentLevel(
                attacker.level(), TensuraEnchantments.SOUL_EATER, weapon);
        if (soulEaterLevel > 0) {
            // The bonus scales with the incoming amount, not with the enchantment level: 8 damage
            // at 0.5 gives 4, at any Soul Eater level.
            float bonus = event.getAmount() *
                    EngravingNerfConfig.SOUL_EATER_SPIRITUAL_DAMAGE_PERCENT.get().floatValue();
            if (bonus > 0.0F) {
                TensuraDamageHelper.directSpiritualHurt(victim, attacker, bonus, 0.0F);
            }
        }

        int barrierPiercingLevel = TensuraEnchantmentHelper.getEnchantmentLevel(
                attacker.level(), TensuraEnchantments.BARRIER_PIERCING, weapon);
        if (barrierPiercingLevel > 0) {
            AttributeInstance barrier = victim.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
            // The stacking stops once the barrier's value reaches zero, so further hits leave the
            // modifier unchanged.
            if (barrier != null && barrier.getValue() > 0.0) {
                float percent = barrierPiercingLevel *
                        EngravingNerfConfig.BARRIER_PIERCING_PERCENT_PER_LEVEL.get().floatValue();
                AttributeModifier existing = barrier.getModifier(BARRIER_PIERCE_MODIFIER_ID);
                // The value is cumulative. At level 2 with 0.1, percent is 0.2, so an existing
                // -0.2 becomes -0.4; ADD_MULTIPLIED_TOTAL then scales the total by 1 + (-0.4),
                // leaving 60%.
                double stacked = (existing != null ? existing.amount() : 0.0D) - percent;
                // Removing first ensures the new amount replaces the old one rather than sitting
                // beside it; the permanent modifier is saved with the entity.
                barrier.removeModifier(BARRIER_PIERCE_MODIFIER_ID);
                barrier.addOrReplacePermanentModifier(new AttributeModifier(
                        BARRIER_PIERCE_MODIFIER_ID, stacked,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }
}
