// Stand-in for Tensura Reincarnated's MultilayerBarrierSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;

public class MultilayerBarrierSkill extends Skill {
    public MultilayerBarrierSkill() {
        super(SkillType.EXTRA);
    }
}
