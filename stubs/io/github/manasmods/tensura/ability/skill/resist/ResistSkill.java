// Stand-in for Tensura Reincarnated's ResistSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.world.entity.LivingEntity;

/** A resistance skill; it can be switched on and off. */
public class ResistSkill extends Skill {
    public ResistSkill() {
        super(SkillType.RESISTANCE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }
}
