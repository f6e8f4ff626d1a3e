/*
 * Rescales the armor effectiveness that vanilla's EnchantmentHelper.modifyArmorEffectiveness
 * computes for a weapon hit, using configured amounts for Tensura's intangibility and barrier
 * piercing enchantments. The hook runs after the method returns. It reads the returned float and
 * shifts it once for intangibility and once per barrier piercing level. It writes the value back
 * only if the sum changed. When the config switch is off, or there is no tool, vanilla's value
 * passes through untouched.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.event.EngravingNerfConfig;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public class EngravingArmorMixin {
    private static final float VANILLA_INTANGIBILITY = -1.0F;
    private static final float VANILLA_BARRIER_PIERCING_PER_LEVEL = -0.20F;

    @Inject(
            method = "modifyArmorEffectiveness",
            at = @At("RETURN"),
            cancellable = true)
    private static void tensura_minesura$correctArmorEffectiveness(ServerLevel level,
                                                                   ItemStack tool,
                                                                   Entity entity,
                                                                   DamageSource damageSource,
                                                                   float armorEffectiveness,
                                                                   CallbackInfoReturnable<Float> cir) {
        if (!EngravingNerfConfig.ENABLED.get()) return;
        // A null or empty stack carries no enchantments, so there is nothing to correct.
        if (tool == null || tool.isEmpty()) return;

        float corrected = cir.getReturnValueF();

        // A level of 0 means the enchantment is absent. Any level above 0 applies the same flat
        // shift, whatever the level.
        int intangibility = TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.INTANGIBILITY, tool);
        if (intangibility > 0) {
            // Adds 1.0 plus the configured reduction. With a configured -0.4, the result rises by
            // 0.6.
            corrected += 1.0F + EngravingNerfConfig.INTANGIBILITY_ARMOR_REDUCTION.get().floatValue();
        }

        int barrierPiercing = TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.BARRIER_PIERCING, tool);
        // This shift scales with level. At level 3 with a configured -0.1, the result changes by 3
        // * (0.2 - 0.1) = 0.3.
        if (barrierPiercing > 0) {
            corrected += barrierPiercing * (0.2F
                    + EngravingNerfConfig.BARRIER_PIERCING_ARMOR_REDUCTION_PER_LEVEL.get().floatValue());
        }

        // Compares against the untouched return value, so the return is replaced only when at
        // least one enchantment actually moved it.
        if (corrected != cir.getReturnValueF()) {
            cir.setReturnValue(corrected);
        }
    }
}
