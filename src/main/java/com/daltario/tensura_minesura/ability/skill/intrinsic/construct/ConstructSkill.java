/*
 * Defines the construct skill, passing only the intrinsic skill type to Skill.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.construct;

import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * Construct intrinsic skill.
 */
public class ConstructSkill extends Skill {

    public ConstructSkill() {
        super(SkillType.INTRINSIC);
    }
}
