// Stand-in for Tensura Reincarnated's Skill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import net.minecraft.core.HolderLookup;
import org.jetbrains.annotations.Nullable;

/** A skill of one of Tensura's skill types. */
public class Skill extends TensuraSkill {
    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    /** The skill config's mastery cap: 1000 for unique skills, the base cap for the others. */
    @Override
    public int getMaxMastery() {
        return type == SkillType.UNIQUE ? 1000 : super.getMaxMastery();
    }

    public enum SkillType {
        COMMON,
        EXTRA,
        INTRINSIC,
        UNIQUE,
        ULTIMATE,
        RESISTANCE
    }

    public SkillType getType() {
        return type;
    }

    // ---- spatial storage (skills that keep items) -------------------------------------

    /** The skill's item storage, or null for skills without one. */
    @Nullable
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        return null;
    }

    public int getSpatialStorageIdOffset() {
        return 0;
    }

    public boolean isAutoRefiningAllowed() {
        return false;
    }

    public boolean hasAutoCraftingTab() {
        return false;
    }
}
