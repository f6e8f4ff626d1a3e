/*
 * Makes ResistSkill's canBeToggled report false while the entity has curse 5, answering ahead of
 * the skill's own check.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bloqueia o toggle das Resist (ResistSkill) enquanto a entidade tem a maldição 5 (Wrath).
 */
@Mixin(value = ResistSkill.class, remap = false)
public class WrathResistBlockMixin {

    @Inject(method = "canBeToggled", at = @At("HEAD"), cancellable = true, remap = false)
    private void wrath$blockResistToggle(ManasSkillInstance instance, LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Without the curse, or with a null entity, the original canBeToggled decides, so the
        // block lifts as soon as CurseState.has returns false.
        if (entity != null && CurseState.has(entity, 5)) {
            cir.setReturnValue(false);
        }
    }
}
