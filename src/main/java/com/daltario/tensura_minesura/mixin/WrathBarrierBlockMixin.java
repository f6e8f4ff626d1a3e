/*
 * Stops the Multilayered Barrier skill from activating while the entity carries curse 5, by
 * cancelling onPressed before the skill's own code runs.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bloqueia o uso da Multilayered Barrier (MultilayerBarrierSkill) enquanto a entidade tem a maldição 5 (Wrath).
 */
@Mixin(value = MultilayerBarrierSkill.class, remap = false)
public class WrathBarrierBlockMixin {

    @Inject(method = "onPressed", at = @At("HEAD"), cancellable = true, remap = false)
    private void wrath$blockBarrierUse(ManasSkillInstance instance, LivingEntity entity, int keyType, int keyIndex, CallbackInfo ci) {
        // A null entity is let through untouched; otherwise every press is dropped, whatever
        // keyType or keyIndex it carries.
        if (entity != null && CurseState.has(entity, 5)) {
            ci.cancel();
        }
    }
}
