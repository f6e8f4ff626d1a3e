/*
 * Multiplies the aura and magicule costs checked by EnergyHelper.isOutOfEnergy according to the
 * curses an entity carries. Two HEAD argument modifiers each pass their own parameter through the
 * shared tax helper, so both costs get the same multiplier.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Applies {@link CurseState}-based cost multipliers to both the aura and the
 * magicule argument of every
 * {@link EnergyHelper#isOutOfEnergy(LivingEntity, double, double)} call.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public class CursedCircleCostMixin {

    /**
     * Ordinal 0 selects the first double parameter, the aura cost.
     */
    @ModifyVariable(
            method = "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static double circles$taxAura(double aura, LivingEntity entity, double auraArg, double manaArg) {
        return tax(aura, entity);
    }

    /**
     * Ordinal 1 selects the second double parameter, the magicule cost.
     */
    @ModifyVariable(
            method = "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    private static double circles$taxMana(double mana, LivingEntity entity, double auraArg, double manaArg) {
        return tax(mana, entity);
    }

    private static double tax(double cost, LivingEntity entity) {
        // Zero or negative costs and null entities pass through unchanged.
        if (cost <= 0d || entity == null) return cost;
        double multiplier = 1.0;
        // Curses 2 and 4 raise the cost tenfold and threefold
        if (CurseState.has(entity, 2)) multiplier *= 10.0;
        if (CurseState.has(entity, 4)) multiplier *= 3.0;
        // The two curses stack by multiplication. A cost of 50 with both active becomes 50 × 10 ×
        // 3 = 1500.
        return cost * multiplier;
    }
}
