/*
 * For server-side entities with the elf_mana_flow skill, turns aura gains into magicule gains. At
 * the head of EnergyHelper.gainAura, it forwards the same amount and gain type to gainMagicule,
 * then cancels the aura gain.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnergyHelper.class)
public class ElfManaFlowMixin {

    @Inject(
            method = "gainAura",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void elf$redirectAuraToMagicule(LivingEntity entity, double amount, EnergyHelper.GainType type, CallbackInfo ci) {

        if (entity.level().isClientSide()) return;

        // Zero and negative amounts keep the normal aura path.
        if (amount <= 0.0) return;

        if (!ModUtil.hasSkill(entity, ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elf_mana_flow"))) {
            return;
        }

        EnergyHelper.gainMagicule(entity, amount, type);
        // Cancelling after forwarding keeps the amount from being credited as both aura and
        // magicule.
        ci.cancel();
    }
}
