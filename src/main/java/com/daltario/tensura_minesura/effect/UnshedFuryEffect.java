/*
 * Defines a beneficial violet effect with no attribute modifiers; its tick hook returns false and
 * changes nothing on the entity.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class UnshedFuryEffect extends TensuraMobEffect {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "unshed_fury");

    public UnshedFuryEffect() {
        super(MobEffectCategory.BENEFICIAL, new Color(147, 0, 221).getRGB());
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return false;
    }
}
