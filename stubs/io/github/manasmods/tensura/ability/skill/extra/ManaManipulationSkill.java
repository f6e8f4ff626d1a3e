// Stand-in for Tensura Reincarnated's ManaManipulationSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

public class ManaManipulationSkill extends Skill {
    public ManaManipulationSkill() {
        super(SkillType.EXTRA);
    }
}
