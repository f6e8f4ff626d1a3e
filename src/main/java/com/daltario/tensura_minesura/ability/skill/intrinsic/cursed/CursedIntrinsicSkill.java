package com.daltario.tensura_minesura.ability.skill.intrinsic.cursed;

import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * One intrinsic for the whole “Cursed” tree.
 * - Its tag holds the curse circle, read via CurseState.getCircle(entity)
 */
public class CursedIntrinsicSkill extends Skill {
    /**
     * The circle lives in this instance's tag, written and read by CurseState. The class adds no
     * behaviour.
     */
    public CursedIntrinsicSkill() {
        super(SkillType.INTRINSIC);
    }

}
