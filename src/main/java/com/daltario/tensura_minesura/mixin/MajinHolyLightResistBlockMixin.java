/*
 * Stops four named races from toggling holy and light attack resistance or nullification. It does
 * this by forcing ResistSkill.canBeToggled to return false before the method body runs. Other
 * races, and every other resist skill, fall through to the normal check.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.Feast;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ResistSkill.class, remap = false)
public class MajinHolyLightResistBlockMixin {
    /**
     * Matched by exact string against the name returned by Feast.raceName.
     */
    private static final Set<String> MAJIN = Set.of("JiangshiRace", "AoyinRace", "WendigoRace", "WechugeRace");

    @Inject(method = "canBeToggled", at = @At("HEAD"), cancellable = true, remap = false)
    private void majin$blockHolyLightResist(ManasSkillInstance instance, LivingEntity entity,
                                            CallbackInfoReturnable<Boolean> cir) {
        // A null entity or a race outside the set leaves the normal toggle logic in charge.
        if (entity == null || !MAJIN.contains(Feast.raceName(entity))) return;
        ManasSkill skill = instance.getSkill();
        // The skill is compared by identity against the four registered skill objects.
        if (skill == ResistanceSkills.HOLY_ATTACK_RESISTANCE.get()
                || skill == ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get()
                || skill == ResistanceSkills.HOLY_ATTACK_NULLIFICATION.get()
                || skill == ResistanceSkills.LIGHT_ATTACK_NULLIFICATION.get()) {
            cir.setReturnValue(false);
        }
    }
}
