/*
 * Defines a beneficial gold effect with no attribute modifiers; its tick hook returns false and
 * changes nothing on the entity.
 */
package com.daltario.tensura_minesura.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class DamageImmunityEffect extends TensuraMobEffect {

    /**
     * Registry key tensura_minesura:damage_immunity, under which other code can look up this
     * effect.
     */
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "damage_immunity");

    public DamageImmunityEffect() {
        super(MobEffectCategory.BENEFICIAL, new Color(0xFF, 0xD7, 0x00).getRGB());
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return false;
    }
}
