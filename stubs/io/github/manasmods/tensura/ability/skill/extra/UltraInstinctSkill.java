// Stand-in for Tensura Reincarnated's UltraInstinctSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

public class UltraInstinctSkill extends Skill {
    public UltraInstinctSkill() {
        super(SkillType.EXTRA);
    }
}
