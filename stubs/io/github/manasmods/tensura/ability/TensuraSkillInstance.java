// Stand-in for Tensura Reincarnated's TensuraSkillInstance: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

/** Tensura's skill instance (same state as ManasCore's). */
public class TensuraSkillInstance extends ManasSkillInstance {
    public TensuraSkillInstance(ManasSkill skill) {
        super(skill);
    }
}
