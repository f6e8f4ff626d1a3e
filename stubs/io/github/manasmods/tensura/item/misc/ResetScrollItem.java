// Stand-in for Tensura Reincarnated's ResetScrollItem: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.server.level.ServerPlayer;

/** Tensura's Reset Scroll: reading it resets the player's progress. */
public class ResetScrollItem {
    /** The full reset: every learned skill is forgotten. */
    public static void resetEverything(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) skills.forgetSkill(instance);
    }
}
