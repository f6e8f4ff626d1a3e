/*
 * Defines a beneficial orange effect whose only built-in change is an attack-speed modifier; its
 * tick hook alters nothing. The two public constants describe stacks: at MAX_STACKS, 20 × 0.02
 * gives a total of 0.40.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AggressiveDefenseEffect extends TensuraMobEffect {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aggressive_defense");
    /**
     * Gets its own key, separate from ID, so this modifier can be told apart on the attribute.
     */
    private static final ResourceLocation ATKSPEED_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aggressive_defense_atkspeed");

    public static final int MAX_STACKS = 20;
    public static final float DAMAGE_REDUCTION_PER_STACK = 0.02F;

    public AggressiveDefenseEffect() {
        super(MobEffectCategory.BENEFICIAL, new Color(230, 130, 40).getRGB());
        // ADD_MULTIPLIED_BASE adds 1% of the base attack speed, so a base of 4.0 gains 0.04.
        addAttributeModifier(Attributes.ATTACK_SPEED, ATKSPEED_ID, 0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return false;
    }
}
