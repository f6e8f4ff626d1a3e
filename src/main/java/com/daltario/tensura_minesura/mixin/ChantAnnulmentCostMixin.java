/*
 * Raises the magicule multiplier that TensuraSkill.isOutOfEnergy receives while Chant Annulment is
 * toggled on a Magic skill. It pairs with ChantAnnulmentMixin, which stops a toggled Chant
 * Annulment from counting in MagicUtils.hasChantAnnulment while the nerf is on. With the nerf on,
 * the toggle raises cost instead.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.event.ChantAnnulmentNerfConfig;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * While Chant Annulment is toggled, every {@link Magic} skill costs more
 * magicules: the {@code multiplier} passed to {@link TensuraSkill#isOutOfEnergy}
 * is scaled at HEAD by the configured factor. Non-magic skills are unaffected.
 */
@Mixin(value = TensuraSkill.class, remap = false)
public class ChantAnnulmentCostMixin {

    /**
     * Targets isOutOfEnergy(LivingEntity, ManasSkillInstance, int, float). argsOnly with ordinal 0
     * picks the first float parameter, which is the multiplier.
     */
    @ModifyVariable(
            method = "isOutOfEnergy(" +
                    "Lnet/minecraft/world/entity/LivingEntity;" +
                    "Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;IF" +
                    ")Z",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private float tensura_minesura$taxChantAnnulmentCast(float multiplier, LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!ChantAnnulmentNerfConfig.ENABLED.get()) return multiplier;
        // The cast through Object lets the instanceof check compile inside the mixin. At runtime,
        // this is the skill the method was called on.
        if (!((Object) this instanceof Magic)) return multiplier;
        if (entity == null) return multiplier;
        // Skills are checked against the entity that is paying the cost.
        if (!SkillUtils.isSkillToggled(entity, (ManasSkill) ExtraSkills.CHANT_ANNULMENT.get())) return multiplier;
        // The factor compounds with the caller's value. For example, 1.0 with a factor of 1.5
        // becomes 1.5, and 2.0 becomes 3.0.
        return multiplier * ChantAnnulmentNerfConfig.MAGICULE_COST_MULTIPLIER.get().floatValue();
    }
}
