/*
 * Reshapes MagicUtils.hasChantAnnulment in two ways. A HEAD hook forces true for anyone holding
 * Equivalence. A redirect on the method's first isSkillToggled call reports false whenever the
 * nerf config is enabled. With the nerf off, the redirect just makes the original toggle check, so
 * behavior is unchanged.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.event.ChantAnnulmentNerfConfig;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.magic.MagicUtils;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MagicUtils.class)
public class ChantAnnulmentMixin {

    // Having Equivalence always counts as having Chant Annulment
    @Inject(method = "hasChantAnnulment", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tensura_minesura$equivalenceClap(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (SkillUtils.hasSkill(entity, (ManasSkill) UniqueSkills.EQUIVALENCE.get())) {
            // Setting the return value cancels the method, so the redirected call is never reached
            // for Equivalence holders. Without the skill, the original body continues.
            cir.setReturnValue(true);
        }
    }

    // When the nerf is enabled, a toggled Chant Annulment no longer counts here;
    // ChantAnnulmentCostMixin taxes the magicule cost instead.
    @Redirect(
            method = "hasChantAnnulment",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/ability/SkillUtils;isSkillToggled(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkill;)Z",
                    ordinal = 0
            )
    )
    private static boolean tensura_minesura$noChantAnnulmentInstaCast(LivingEntity entity, ManasSkill skill) {
        // Ordinal 0 limits the redirect to the first isSkillToggled call inside hasChantAnnulment.
        if (!ChantAnnulmentNerfConfig.ENABLED.get()) {
            return SkillUtils.isSkillToggled(entity, skill);
        }
        // With the nerf on, this call reports false even while Chant Annulment is toggled.
        return false;
    }

}
