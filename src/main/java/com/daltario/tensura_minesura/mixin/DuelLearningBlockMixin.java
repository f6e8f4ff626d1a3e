/*
 * Stops skill learning for any entity whose UUID DuelManager reports as in a duel. The hook runs
 * at the head of TensuraSkill.learnMode and returns true early, skipping the original learning
 * code.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.feature.duel.DuelManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks {@link TensuraSkill#learnMode} for any entity currently in a duel.
 */
@Mixin(value = TensuraSkill.class, remap = false)
public class DuelLearningBlockMixin {

    @Inject(
            method = "learnMode(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;IDZ)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void duel$blockLearning(ManasSkillInstance instance, LivingEntity entity, int mode, double amount, boolean sendMessage, CallbackInfoReturnable<Boolean> cir) {
        // A null entity skips the duel check, and learning proceeds normally.
        if (entity == null) return;
        if (DuelManager.isInDuel(entity.getUUID())) {
            // Cancels with true. When this hook and ClassExclusiveSkillMixin are both applied,
            // either one alone is enough to skip learning.
            cir.setReturnValue(true);
        }
    }
}
