/*
 * Extends the intrinsic skill lists of five elemental race classes from another mod. The patch is
 * applied only when those classes are present, because of @Pseudo. After each getIntrinsicSkills
 * returns, the list is copied and the elemental resonance skill is added. Then the magic skills
 * that ElementalMagicTiers picks for that race and entity are added. Nulls and entries already
 * present are skipped.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance.ElementalMagicTiers;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = {
        "io.github.Memoires.mysticism.race.elemental.LesserElementalRace",
        "io.github.Memoires.mysticism.race.elemental.ElementalLordRace",
        "io.github.Memoires.mysticism.race.elemental.DivineElementalRace",
        "io.github.Memoires.mysticism.race.elemental.MajinLordRace",
        "io.github.Memoires.mysticism.race.elemental.DivineMajinElementalRace"
}, remap = false)
public abstract class LesserElementalMixin {

    @ModifyReturnValue(method = "getIntrinsicSkills", at = @At("RETURN"), remap = false)
    private List<ManasSkill> elemental$addResonance(List<ManasSkill> original, ManasRaceInstance instance, LivingEntity entity) {
        // Works on a copy, so the list returned by the race is never changed in place. A null
        // result becomes a fresh empty list.
        List<ManasSkill> skills = original == null ? new ArrayList<>() : new ArrayList<>(original);
        // Inside the mixin, getClass() is the runtime race class, so this gives a name such as
        // "LesserElementalRace" for ElementalMagicTiers to choose by.
        String race = getClass().getSimpleName();
        addUnique(skills, ModContent.ELEMENTAL_RESONANCE.get());
        for (ManasSkill magic : ElementalMagicTiers.magicsFor(race, entity)) {
            addUnique(skills, magic);
        }
        return skills;
    }

    // Skips a null skill and any skill the list already contains, as judged by contains().
    private static void addUnique(List<ManasSkill> list, ManasSkill skill) {
        if (skill != null && !list.contains(skill)) list.add(skill);
    }
}
