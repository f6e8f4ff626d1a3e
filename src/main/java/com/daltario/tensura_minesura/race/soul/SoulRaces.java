/*
 * Chains five concrete soul tiers, Lesser, Medium, Greater, King and Divine, each naming the next
 * tier as both its default and its only evolution. Every tier uses EXTREME difficulty and a stats
 * object built by soulStats over its own SoulRacesConfig section. From Medium on, each tier
 * reports an EP requirement read from its own section, while Lesser reports none, matching its
 * null epRequirement. Divine adds Divine Ki Release to the shared intrinsic skills.
 */
package com.daltario.tensura_minesura.race.soul;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public final class SoulRaces {
    private SoulRaces() {}

    public static class LesserSoul extends SoulRace {
        /**
         * Built once when the class loads, but its getters read config live, so one object per
         * tier is enough.
         */
        private static final RaceConfig.Default CFG = soulStats(SoulRacesConfig.LESSER_SOUL);
        public LesserSoul() { super(ManasRace.Difficulty.EXTREME); }
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }
        /**
         * Both evolution methods look up the registry entry on each call instead of storing the
         * race.
         */
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance e, LivingEntity l) { return ModContent.MEDIUM_SOUL.get(); }
        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance e, LivingEntity l) { return List.of(ModContent.MEDIUM_SOUL.get()); }
    }

    public static class MediumSoul extends SoulRace {
        private static final RaceConfig.Default CFG = soulStats(SoulRacesConfig.MEDIUM_SOUL);
        public MediumSoul() { super(ManasRace.Difficulty.EXTREME); }
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }
        @Override public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance e, LivingEntity l) {
            // The EP threshold is read from config on each call, 50,000 by default for Medium, and
            // paired with the value 100f in a one-entry immutable map.
            return Map.of(new EvolutionRequirement.EPRequirement(SoulRacesConfig.MEDIUM_SOUL.epRequirement.get()), 100f);
        }
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance e, LivingEntity l) { return ModContent.GREATER_SOUL.get(); }
        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance e, LivingEntity l) { return List.of(ModContent.GREATER_SOUL.get()); }
    }

    public static class GreaterSoul extends SoulRace {
        private static final RaceConfig.Default CFG = soulStats(SoulRacesConfig.GREATER_SOUL);
        public GreaterSoul() { super(ManasRace.Difficulty.EXTREME); }
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }
        @Override public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance e, LivingEntity l) {
            return Map.of(new EvolutionRequirement.EPRequirement(SoulRacesConfig.GREATER_SOUL.epRequirement.get()), 100f);
        }
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance e, LivingEntity l) { return ModContent.KING_SOUL.get(); }
        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance e, LivingEntity l) { return List.of(ModContent.KING_SOUL.get()); }
    }

    public static class KingSoul extends SoulRace {
        private static final RaceConfig.Default CFG = soulStats(SoulRacesConfig.KING_SOUL);
        public KingSoul() { super(ManasRace.Difficulty.EXTREME); }
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }
        @Override public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance e, LivingEntity l) {
            return Map.of(new EvolutionRequirement.EPRequirement(SoulRacesConfig.KING_SOUL.epRequirement.get()), 100f);
        }
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance e, LivingEntity l) { return ModContent.DIVINE_SOUL.get(); }
        @Override public List<ManasRace> getNextEvolutions(ManasRaceInstance e, LivingEntity l) { return List.of(ModContent.DIVINE_SOUL.get()); }
    }

    public static class DivineSoul extends SoulRace {
        private static final RaceConfig.Default CFG = soulStats(SoulRacesConfig.DIVINE_SOUL);
        /**
         * Divine overrides neither getDefaultEvolution nor getNextEvolutions, so both come from
         * DefaultRace.
         */
        public DivineSoul() { super(ManasRace.Difficulty.EXTREME); }
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }
        @Override public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance e, LivingEntity l) {
            return Map.of(new EvolutionRequirement.EPRequirement(SoulRacesConfig.DIVINE_SOUL.epRequirement.get()), 100f);
        }
        /** Adds Divine Ki Release (IntrinsicSkills.DIVINE_KI_RELEASE) to this tier's default intrinsics. */
        @Override public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance e, LivingEntity l) {
            // Copies into an ArrayList because SoulRace returns an immutable List.of, and adding
            // to that directly would throw UnsupportedOperationException.
            ArrayList<ManasSkill> skills =
                    new ArrayList<>(super.getIntrinsicSkills(e, l));
            skills.add(IntrinsicSkills.DIVINE_KI_RELEASE.get());
            return skills;
        }
        // Divine Soul is already terminal.
    }
}
