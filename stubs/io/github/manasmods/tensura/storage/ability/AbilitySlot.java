// Stand-in for Tensura Reincarnated's AbilitySlot: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import org.jetbrains.annotations.Nullable;

/** One ability key slot: the skill put in it and the mode it uses. */
public class AbilitySlot {
    @Nullable
    private ManasSkill skill;
    private int mode;

    @Nullable
    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEmpty() {
        return skill == null;
    }

    public void set(@Nullable ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = skill == null ? 0 : mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void clear() {
        set(null, 0);
    }
}
