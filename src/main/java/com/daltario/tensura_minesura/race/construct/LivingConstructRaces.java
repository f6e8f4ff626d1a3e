/*
 * Defines the four-tier Living Construct race chain on top of a shared abstract base that fixes
 * HARD difficulty, default attribute modifiers and one intrinsic skill list. Each tier holds a
 * static RaceConfig.Default built by tierConfig from its own section in
 * LivingConstructRacesConfig, whose getters read the config again through ConfigSafety on every
 * call. Each of the first three tiers names exactly one next race, both as default and as the only
 * option, and the last tier names none; every tier gates itself on a single EP requirement read
 * from its config section.
 */
package com.daltario.tensura_minesura.race.construct;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Race definitions for the Living Construct line: Living Construct ->
 * Advanced Construct -> Perfect Construct -> Divine Construct.
 *
 * All stats/EP thresholds flow through {@link LivingConstructRacesConfig}
 * -> {@link ConfigSafety}.
 */
public final class LivingConstructRaces {
    /**
     * A holder of nested classes and a helper; never instantiated.
     */
    private LivingConstructRaces() {}

    /**
     * Returns a live view rather than a snapshot: each getter calls ConfigSafety.get with the spec
     * and the matching value, so results follow whatever the config holds at call time.
     */
    private static RaceConfig.Default tierConfig(LivingConstructRacesConfig.Tier t) {
        // The spec is captured once so every getter can hand it to ConfigSafety with its value.
        ModConfigSpec spec = LivingConstructRacesConfig.SPEC;
        return new RaceConfig.Default() {
            @Override public double getMinAura() { return ConfigSafety.get(spec, t.minAura); }
            @Override public double getMaxAura() { return ConfigSafety.get(spec, t.maxAura); }
            @Override public double getMinMagicule() { return ConfigSafety.get(spec, t.minMagicule); }
            @Override public double getMaxMagicule() { return ConfigSafety.get(spec, t.maxMagicule); }
            @Override public double getSize() { return ConfigSafety.get(spec, t.size); }
            @Override public double getMaxHealth() { return ConfigSafety.get(spec, t.maxHealth); }
            @Override public double getMaxSpiritualHealth() { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            @Override public double getAttack() { return ConfigSafety.get(spec, t.attack); }
            @Override public double getAttackSpeed() { return ConfigSafety.get(spec, t.attackSpeed); }
            @Override public double getKnockbackResistance() { return ConfigSafety.get(spec, t.knockbackResistance); }
            @Override public double getMovementSpeed() { return ConfigSafety.get(spec, t.movementSpeed); }
            @Override public double getSwimSpeed() { return ConfigSafety.get(spec, t.swimSpeed); }
        };
    }

    /** Shared base for the whole Construct line -- attribute modifiers and
     * the intrinsic resistance set. */
    public static abstract class ConstructRace extends DefaultRace {
        /**
         * Every tier shares this constructor, so all four are HARD and get the default attribute
         * modifiers when instantiated.
         */
        protected ConstructRace() {
            super(ManasRace.Difficulty.HARD);
            this.applyDefaultAttributeModifiers();
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
            return List.of(
                    ModContent.CONSTRUCT_INTRINSIC.get(),
                    ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.COLD_RESISTANCE.get(),
                    ResistanceSkills.CORROSION_RESISTANCE.get(),
                    ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.EARTH_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.ELECTRICITY_RESISTANCE.get(),
                    ResistanceSkills.GRAVITY_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.HEAT_RESISTANCE.get(),
                    ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.SPATIAL_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.WATER_ATTACK_RESISTANCE.get(),
                    ResistanceSkills.WIND_ATTACK_RESISTANCE.get()
            );
        }
    }

    public static class LivingConstruct extends ConstructRace {
        /**
         * Built when the class initializes, which first triggers LivingConstructRacesConfig's
         * static block and so the spec and tier handles exist.
         */
        private static final RaceConfig.Default CFG = tierConfig(LivingConstructRacesConfig.LIVING_CONSTRUCT);

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // All four tiers are defined with hasEpRequirement true, so epRequirement is non-null
            // here; the value is read directly on each call, default 50000 for this tier, and is
            // the map's only entry.
            return Map.of(new EvolutionRequirement.EPRequirement(LivingConstructRacesConfig.LIVING_CONSTRUCT.epRequirement.get()), 100F);
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
            // The default evolution and the single-entry list below must name the same race;
            // change both together when adding a branch.
            return ModContent.ADVANCED_CONSTRUCT.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return List.of(ModContent.ADVANCED_CONSTRUCT.get());
        }
    }

    public static class AdvancedConstruct extends ConstructRace {
        private static final RaceConfig.Default CFG = tierConfig(LivingConstructRacesConfig.ADVANCED_CONSTRUCT);

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // Default EP for this tier's requirement is 300000.
            return Map.of(new EvolutionRequirement.EPRequirement(LivingConstructRacesConfig.ADVANCED_CONSTRUCT.epRequirement.get()), 100F);
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
            // Advanced always leads to Perfect, matching the list below.
            return ModContent.PERFECT_CONSTRUCT.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return List.of(ModContent.PERFECT_CONSTRUCT.get());
        }
    }

    public static class PerfectConstruct extends ConstructRace {
        private static final RaceConfig.Default CFG = tierConfig(LivingConstructRacesConfig.PERFECT_CONSTRUCT);

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // Default EP for this tier's requirement is 800000.
            return Map.of(new EvolutionRequirement.EPRequirement(LivingConstructRacesConfig.PERFECT_CONSTRUCT.epRequirement.get()), 100F);
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
            // Perfect always leads to Divine, matching the list below.
            return ModContent.DIVINE_CONSTRUCT.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return List.of(ModContent.DIVINE_CONSTRUCT.get());
        }
    }

    /**
     * Final tier: overrides neither getDefaultEvolution nor getNextEvolutions, so it keeps
     * whatever DefaultRace returns.
     */
    public static class DivineConstruct extends ConstructRace {
        private static final RaceConfig.Default CFG = tierConfig(LivingConstructRacesConfig.DIVINE_CONSTRUCT);

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // Default EP for this tier's requirement is 2000000, the highest in the chain.
            return Map.of(new EvolutionRequirement.EPRequirement(LivingConstructRacesConfig.DIVINE_CONSTRUCT.epRequirement.get()), 100F);
        }
    }
}
