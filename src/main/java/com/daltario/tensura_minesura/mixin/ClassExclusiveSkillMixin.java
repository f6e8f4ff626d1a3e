/*
 * Keeps players from learning class-exclusive skills unless their current class matches. At the
 * head of TensuraSkill.learnMode, it looks up the class required for the skill's registry id. On a
 * mismatch, it returns true early and the original learning code is skipped.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.feature.classsystem.ClassDefinition;
import com.daltario.tensura_minesura.feature.classsystem.ClassExclusiveSkills;
import com.daltario.tensura_minesura.feature.classsystem.ClassState;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TensuraSkill.class, remap = false)
public class ClassExclusiveSkillMixin {

    @Inject(
            method = "learnMode(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;IDZ)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void classLock$blockLearning(ManasSkillInstance instance, LivingEntity entity, int mode, double amount, boolean sendMessage, CallbackInfoReturnable<Boolean> cir) {
        // Non-player entities are never class-restricted.
        if (!(entity instanceof Player player)) return;

        ResourceLocation skillId = instance.getSkill().getRegistryName();
        if (skillId == null) return;

        ClassDefinition required = ClassExclusiveSkills.requiredClassFor(skillId);
        // Skills with no registry name or no class requirement fall through to normal learning.
        if (required == null) return;

        // This is a reference comparison, so ClassState.get must return the same ClassDefinition
        // instance that ClassExclusiveSkills maps the skill to.
        if (ClassState.get(player) != required) {
            cir.setReturnValue(true);
        }
    }
}
