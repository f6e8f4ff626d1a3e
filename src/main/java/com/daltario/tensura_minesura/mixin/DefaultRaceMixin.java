/*
 * Extends the intrinsic-skill lists of several races by copying the return value of
 * getIntrinsicSkills and adding skills chosen by the concrete race class. Races are recognized
 * either by instanceof or by simple class name. Only the first matching branch applies, and each
 * addition goes through addUnique. Because ManasRace itself is a target, subclasses that inherit
 * its getIntrinsicSkills also pass through here. That is how names such as GoblinRace or DwarfRace
 * can match without being listed as targets.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ModContent;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.race.elf.ElfRace;
import io.github.manasmods.tensura.race.human.HumanRace;
import io.github.manasmods.tensura.race.vampire.GhoulRace;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Adds this mod's intrinsic skills to the races below
@Mixin(
        targets = {
                "io.github.manasmods.manascore.race.api.ManasRace",
                "io.github.manasmods.tensura.race.merfolk.MerfolkRace",

                "io.github.manasmods.tensura.race.lizardman.LizardmanRace",
                "io.github.manasmods.tensura.race.lizardman.DragonewtRace",
                "io.github.manasmods.tensura.race.lizardman.TrueDragonewtRace",
                "io.github.manasmods.tensura.race.lizardman.DivineDragonRace",

                "io.github.manasmods.tensura.race.vampire.GhoulRace",

                "io.github.manasmods.tensura.race.vampire.VampireRace",
                "io.github.manasmods.tensura.race.vampire.VampireLordRace",
                "io.github.manasmods.tensura.race.vampire.VampireOvercomerRace",
                "io.github.manasmods.tensura.race.vampire.DivineVampireRace",

                "io.github.manasmods.tensura.race.harpy.HarpyRace",
                "io.github.manasmods.tensura.race.ogre.OgreRace"
        }
)
public abstract class DefaultRaceMixin {

    // ModifyReturnValue receives the method's result and returns the list that callers will see
    // instead.
    @ModifyReturnValue(method = "getIntrinsicSkills", at = @At("RETURN"), remap = false)
    private List<ManasSkill> onGetIntrinsicSkills(
            List<ManasSkill> original) {

        // If the original is null, return an empty modifiable list
        if (original == null) {
            // Returning here means a race whose original list is null gets none of the additions
            // below.
            return new ArrayList<>();
        }
        // Copy to a new list so the original, possibly unmodifiable list is not modified
        List<ManasSkill> skills = new ArrayList<>(original);

        // Races without an imported class are matched by simple name. A subclass with a different
        // name will not match these string checks.
        String raceName = this.getClass().getSimpleName();

        //  HUMANS ---
        if (((Object) this instanceof HumanRace)
                && !((Object) this instanceof GhoulRace)) {

            // The GhoulRace exclusion sends ghoul instances past this branch to the exact ghoul
            // check below.
            addUnique(skills, ModContent.HUMAN_AMBITION.get());

            // GOBLINS ---
        } else if (raceName.equals("GoblinRace") ||
                raceName.equals("HobgoblinRace") ||
                raceName.equals("EnlightenedHobgoblinRace") ||
                raceName.equals("HobgoblinSaintRace")) {

            addUnique(skills, ModContent.GOBLIN_GREED.get());

            // ELVES ---
        } else if ((Object) this instanceof ElfRace) {

            // This is an instanceof check, so ElfRace subclasses match as well.
            addUnique(skills, ModContent.ELF_MANA_FLOW.get());

        } else if (raceName.equals("DwarfRace")) {

            // Dwarves are the only race given two of this mod's skills.
            addUnique(skills, ModContent.DWARF_FORGEMASTER.get());
            addUnique(skills, ModContent.ARTISAN_ECHO.get());

            // WATER NATURE ---
        } else if (raceName.equals("MerfolkRace")) {

            addUnique(skills, ModContent.MERFOLK_WATER_BLESSING.get());
            // Merfolk also gain Water Attack Resistance from the base mod's resistance registry.
            addUnique(skills, ResistanceSkills.WATER_ATTACK_RESISTANCE.get());

            // DRAGON --
        } else if (raceName.equals("LizardmanRace") ||
                raceName.equals("DragonewtRace") ||
                raceName.equals("TrueDragonewtRace") ||
                raceName.equals("DivineDragonRace")) {

            addUnique(skills, ModContent.DRACONIC_AWAKENING.get());

            // GHOULS ---
        } else if (((Object) this).getClass() == GhoulRace.class) {
            // Exact class comparison, so subclasses of GhoulRace do not get Blood Frenzy.
            addUnique(skills, ModContent.BLOOD_FRENZY.get());

            // HARPY ---
        } else if (raceName.equals("HarpyRace")) {

            addUnique(skills, UtilityArts.AIR_FLIGHT.get());

            // OGRE ---
        } else if (raceName.equals("OgreRace")) {

            // Ogres receive Black Flame, which applies Antiheal through BlackFlameAntihealMixin
            // once mastered.
            addUnique(skills, ExtraSkills.BLACK_FLAME.get());
        }
        // Vampire races and any other target without a branch get back an unchanged copy.
        return skills;
    }

    /**
     * Adds a skill only if it is non-null and not already in the list.
     */
    private static void addUnique(List<ManasSkill> list, ManasSkill skill) {
        if (skill != null && !list.contains(skill)) {
            list.add(skill);
        }
    }
}
