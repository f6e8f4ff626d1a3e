/*
 * Defines a harmful purple effect with two parts. A flat -0.5 modifier lowers spiritual health
 * regeneration. On the server, once every 20 ticks of remaining duration, it deals direct
 * spiritual damage equal to 2.5% of the entity's maximum spiritual health.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class PurpleFlameEffect extends TensuraMobEffect {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "purple_flame");

    private static final ResourceLocation REGEN_HALVED_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "purple_flame_regen_halved");

    /**
     * Each firing takes this fraction of the maximum. With a maximum of 400, each firing deals 10,
     * so a full bar lasts 40 firings if nothing restores it.
     */
    private static final float BURN_FRACTION_PER_SECOND = 0.025F;

    public PurpleFlameEffect() {
        super(MobEffectCategory.HARMFUL, new Color(140, 20, 190).getRGB());

        this.addAttributeModifier(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION,
                REGEN_HALVED_ID, -0.5D, AttributeModifier.Operation.ADD_VALUE);
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // duration is the number of ticks left, so the damage fires at 100, 80, 60 and so on,
        // about once a second.
        return duration % 20 == 0;
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide) {
            // Scaled from the live maximum attribute, so effects that raise the maximum also raise
            // the burn.
            float maxShp = (float) entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            // Both the source entity and the attacker are passed as null.
            TensuraDamageHelper.directSpiritualHurt(entity, null, null, maxShp * BURN_FRACTION_PER_SECOND, 0.0F);
        }
        return true;
    }
}
