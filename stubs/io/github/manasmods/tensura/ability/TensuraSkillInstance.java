// Stand-in for Tensura Reincarnated's TensuraSkillInstance: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

/** Tensura's skill instance (same state as ManasCore's, and its mode while in no ability slot). */
public class TensuraSkillInstance extends ManasSkillInstance {
    private int mode;

    public TensuraSkillInstance(ManasSkill skill) {
        super(skill);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
