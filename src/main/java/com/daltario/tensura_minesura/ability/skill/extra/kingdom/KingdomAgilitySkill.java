/*
 * Adds permanent speed bonuses to the owner while the skill is held and removes them when it is
 * forgotten. onTick runs on the server and adds each modifier only when its id is missing, so each
 * attribute carries at most one copy. onForgetSkill removes both modifiers under the same ids. The
 * two ResourceLocation constants are the shared keys that tie the adding and the removing
 * together.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

// PASSIVE: Gift of Agility
// - Movement speed  +25%
// - Attack speed    +15%

public class KingdomAgilitySkill extends Skill {

    /**
     * Fixed id lets onTick detect a modifier that is already there and lets onForgetSkill remove
     * it; changing it would leave modifiers already saved on players with nothing to remove them.
     */
    public static final ResourceLocation AGILITY_SPEED_MOD  = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "kingdom_agility_speed");
    public static final ResourceLocation AGILITY_ATTACK_MOD = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "kingdom_agility_attack");

    public KingdomAgilitySkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking must stay enabled, because onTick is the only place these modifiers are applied.
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;

        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        // ADD_MULTIPLIED_BASE adds 25% of the base value, so a base of 0.1 becomes 0.125 before
        // any multiplied-total modifiers; the null check skips entities that lack the attribute.
        if (speed != null && speed.getModifier(AGILITY_SPEED_MOD) == null)
            speed.addOrReplacePermanentModifier(new AttributeModifier(AGILITY_SPEED_MOD, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        AttributeInstance attackSpeed = entity.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null && attackSpeed.getModifier(AGILITY_ATTACK_MOD) == null)
            attackSpeed.addOrReplacePermanentModifier(new AttributeModifier(AGILITY_ATTACK_MOD, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;

        // Permanent modifiers are saved with the entity, so without this removal the bonus would
        // outlive the skill.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(AGILITY_SPEED_MOD);

        AttributeInstance attackSpeed = entity.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) attackSpeed.removeModifier(AGILITY_ATTACK_MOD);
    }
}
