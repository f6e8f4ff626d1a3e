/*
 * Declares the four Chimera races as a single linear chain, each backed by a stats object that
 * reads its numbers from ChimeraRacesConfig. Every tier shares the ChimeraRace base: hard
 * difficulty, chaos alignment, the Chimeric Form intrinsic skill and a ChimeraBody reapply
 * whenever the race is set on a player. Each tier after the first declares the EP needed to reach
 * it. Each tier before the last names the next tier as both its default evolution and its only
 * listed evolution.
 */
package com.daltario.tensura_minesura.race.chimera;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraBody;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

// Chimera ladder (default EP costs):
//   Larval Chimera -> (50000 EP) -> Lesser Chimera -> (400000 EP) -> Greater Chimera
//   -> (2000000 EP) -> Apex Chimera (terminal, no further evolutions of its own).
public final class ChimeraRaces {

    private ChimeraRaces() {}

    /**
     * Wraps one config tier in a RaceConfig.Default whose getters go through ConfigSafety on every
     * call instead of copying numbers, so a CFG built once per class still follows the loaded
     * config. Size, attack, attack speed, knockback resistance, movement speed and swim speed are
     * fixed at zero for every tier.
     */
    private static RaceConfig.Default stats(ChimeraRacesConfig.Tier t) {
        final ModConfigSpec spec = ChimeraRacesConfig.SPEC;
        return new RaceConfig.Default() {
            @Override public double getMinAura() { return ConfigSafety.get(spec, t.minAura); }
            @Override public double getMaxAura() { return ConfigSafety.get(spec, t.maxAura); }
            @Override public double getMinMagicule() { return ConfigSafety.get(spec, t.minMagicule); }
            @Override public double getMaxMagicule() { return ConfigSafety.get(spec, t.maxMagicule); }
            @Override public double getSize() { return 0f; }
            @Override public double getMaxHealth() { return ConfigSafety.get(spec, t.maxHealth); }
            @Override public double getMaxSpiritualHealth() { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            @Override public double getAttack() { return 0f; }
            @Override public double getAttackSpeed() { return 0f; }
            @Override public double getKnockbackResistance() { return 0f; }
            @Override public double getMovementSpeed() { return 0f; }
            @Override public double getSwimSpeed() { return 0f; }
        };
    }

    public abstract static class ChimeraRace extends DefaultRace {
        protected ChimeraRace() {
            // applyDefaultAttributeModifiers runs after the superclass constructor has set the
            // difficulty, once per race instance.
            super(Difficulty.HARD);
            this.applyDefaultAttributeModifiers();
        }

        @Override public Alignment getAlignment() { return Alignment.CHAOS; }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            return List.of(ModContent.CHIMERIC_FORM.get());
        }

        @Override
        public void onRaceSet(ManasRaceInstance i, LivingEntity l) {
            // Non-player entities can hold the race, but only players get their body reapplied.
            if (l instanceof Player p) ChimeraBody.reapply(p);
        }
    }

    /**
     * The starting tier declares no evolution requirements; its config Tier leaves epRequirement
     * null, so nothing in this class reads it.
     */
    public static class LarvalChimera extends ChimeraRace {
        /**
         * Built when the class initialises, which first runs ChimeraRacesConfig's static block;
         * the config values themselves are only touched when a getter is called.
         */
        private static final RaceConfig.Default CFG = stats(ChimeraRacesConfig.LARVAL_CHIMERA);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Larval Chimera has exactly one path onward, so the default evolution and the
         * next-evolutions list name the same race.
         */
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity l) {
            return ModContent.LESSER_CHIMERA.get();
        }

        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity l) {
            return List.of(ModContent.LESSER_CHIMERA.get());
        }
    }

    public static class LesserChimera extends ChimeraRace {
        private static final RaceConfig.Default CFG = stats(ChimeraRacesConfig.LESSER_CHIMERA);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity l) {
            // The EP threshold is read from the config each time requirements are requested,
            // paired with 100f, so an edited config applies without rebuilding the race.
            return Map.of(
                    new EvolutionRequirement.EPRequirement(ChimeraRacesConfig.LESSER_CHIMERA.epRequirement.get()),
                    100f
            );
        }

        @Override public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity l) {
            return ModContent.GREATER_CHIMERA.get();
        }

        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity l) {
            return List.of(ModContent.GREATER_CHIMERA.get());
        }
    }

    public static class GreaterChimera extends ChimeraRace {
        private static final RaceConfig.Default CFG = stats(ChimeraRacesConfig.GREATER_CHIMERA);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity l) {
            // This follows the same pattern, reading GREATER_CHIMERA's epRequirement at call time.
            return Map.of(
                    new EvolutionRequirement.EPRequirement(ChimeraRacesConfig.GREATER_CHIMERA.epRequirement.get()),
                    100f
            );
        }

        @Override public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity l) {
            return ModContent.APEX_CHIMERA.get();
        }

        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity l) {
            return List.of(ModContent.APEX_CHIMERA.get());
        }
    }

    public static class ApexChimera extends ChimeraRace {
        private static final RaceConfig.Default CFG = stats(ChimeraRacesConfig.APEX_CHIMERA);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        // Terminal: no getDefaultEvolution / getNextEvolutions override.
        // The EP cost below is the cost of evolving from Greater Chimera into this race.
        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity l) {
            // The value is read from the Apex tier's own config section at call time, like the
            // other tiers.
            return Map.of(
                    new EvolutionRequirement.EPRequirement(ChimeraRacesConfig.APEX_CHIMERA.epRequirement.get()),
                    100f
            );
        }
    }
}
