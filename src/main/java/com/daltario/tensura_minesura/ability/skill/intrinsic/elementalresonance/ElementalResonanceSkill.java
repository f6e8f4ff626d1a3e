/*
 * Intrinsic passive skill that, while held by a player, keeps a modifier on the magicule
 * regeneration multiplier attribute. onTick adds the modifier on the server only when it is
 * absent, and onForgetSkill removes it by the same id.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public class ElementalResonanceSkill extends Skill {
    /**
     * Id used both to check whether the modifier is present and to remove it.
     */
    private static final ResourceLocation MP_REGEN_MOD = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elemental_resonance_mp_regen");

    public ElementalResonanceSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Runs only on the server and only for players.
        if (entity.level().isClientSide() || !(entity instanceof Player)) return;
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null && regen.getModifier(MP_REGEN_MOD) == null) {
            // ADD_MULTIPLIED_TOTAL with amount 1 multiplies the final value by 1 + 1. Example: a
            // total of 1.0 becomes 2.0. Adding only when the id is absent keeps ticks from
            // stacking it.
            regen.addOrReplacePermanentModifier(new AttributeModifier(MP_REGEN_MOD, 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Unlike onTick, there is no side or player check, so removal by id runs for any entity.
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null) regen.removeModifier(MP_REGEN_MOD);
    }
}
