/*
 * Defines a harmful dark-red effect with no attribute modifiers; its tick hook returns false and
 * changes nothing on the entity.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class AntihealEffect extends TensuraMobEffect {
    /**
     * Registry key tensura_minesura:antiheal, under which other code can look up this effect.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "antiheal");

    public AntihealEffect() {
        super(MobEffectCategory.HARMFUL, new Color(90, 10, 10).getRGB());
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return false;
    }
}
