// Stand-in for Tensura Reincarnated's BlackFlameSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

public class BlackFlameSkill extends Skill {
    public BlackFlameSkill() {
        super(SkillType.EXTRA);
    }
}
