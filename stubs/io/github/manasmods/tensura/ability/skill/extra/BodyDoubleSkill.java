// Stand-in for Tensura Reincarnated's BodyDoubleSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

public class BodyDoubleSkill extends Skill {
    public BodyDoubleSkill() {
        super(SkillType.EXTRA);
    }
}
