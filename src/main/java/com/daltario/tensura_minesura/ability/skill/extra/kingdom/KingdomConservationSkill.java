/*
 * Lowers the owner's magic cost multiplier by a fifth through a permanent attribute modifier.
 * onTick adds it on the server when it is absent, and onForgetSkill removes it under the same id.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

// PASSIVE: Seal of Conservation
// - Magic cost reduced by 20%

public class KingdomConservationSkill extends Skill {

    /**
     * Key shared by the add and remove steps; changing it would leave modifiers already saved on
     * players impossible to remove.
     */
    public static final ResourceLocation CONSERVATION_MOD = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "kingdom_conservation_cost");

    public KingdomConservationSkill() { super(SkillType.EXTRA); }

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
        if (entity.level().isClientSide()) return;
        AttributeInstance attr = entity.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        // -0.20 with ADD_MULTIPLIED_BASE subtracts 20% of the base, so a base of 1.0 would become
        // 0.8. Checking for the id first avoids rebuilding the modifier every tick.
        if (attr != null && attr.getModifier(CONSERVATION_MOD) == null)
            attr.addOrReplacePermanentModifier(new AttributeModifier(CONSERVATION_MOD, -0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        AttributeInstance attr = entity.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        // Without this, the saved permanent modifier would keep reducing cost after the skill is
        // gone.
        if (attr != null) attr.removeModifier(CONSERVATION_MOD);
    }
}
