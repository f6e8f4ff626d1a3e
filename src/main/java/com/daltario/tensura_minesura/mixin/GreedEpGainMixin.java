/*
 * Makes aura and magicule gains 50% larger for holders that carry curse 4 in CurseState. The first
 * double argument of EnergyHelper.gainAura and gainMagicule is rewritten at their head, so the
 * original methods see the boosted amount. Both hooks share one helper.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EnergyHelper.class, remap = false)
public class GreedEpGainMixin {
    @ModifyVariable(method = "gainAura", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static double greed$boostAura(double amount, LivingEntity holder, double sourceCost, EnergyHelper.GainType gainType) {
        return boost(amount, holder);
    }

    @ModifyVariable(method = "gainMagicule", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static double greed$boostMagicule(double amount, LivingEntity holder, double sourceCost, EnergyHelper.GainType gainType) {
        return boost(amount, holder);
    }

    private static double boost(double amount, LivingEntity holder) {
        // Zero or negative amounts and a null holder pass through unchanged, so only real gains
        // are scaled.
        if (amount <= 0 || holder == null) return amount;
        // 4 = maldicao da ganancia
        if (!CurseState.has(holder, 4)) return amount;
        // For example, a gain of 10 becomes 15.
        return amount * 1.5D;
    }
}
