/*
 * Defines the four-tier Faceless race chain. Each tier reads its stats, ambush multiplier,
 * disguise duration and EP requirement from the matching FacelessRacesConfig.Tier. A shared base
 * fixes the difficulty, alignment and intrinsic Mimicry skill. Each tier names the next as both
 * its default and only evolution. The EP requirement sits on the target tier, so the player must
 * reach that amount before evolving into it.
 */
package com.daltario.tensura_minesura.race.faceless;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * The "Faceless" / mimic progression - disguise-and-ambush playstyle.
 *
 * <pre>
 *   Hollow Mimic   ──▶ Faceless Stalker     (tier 2)
 *   Faceless Stalker ──▶ Perfect Doppelganger (tier 3)
 *   Perfect Doppelganger ──▶ The Thousandth Face (tier 4 / terminal)
 * </pre>
 *
 * Hollow Mimic is offered by the Hollow Mask item (see {@link HollowMaskItem}).
 */
public final class FacelessRaces {
    /**
     * The constructor is private because this class is only a holder for the race types.
     */
    private FacelessRaces() {}

    /**
     * Race stats read from the given tier of {@code FacelessRacesConfig}.
     */
    private static RaceConfig.Default facelessStats(FacelessRacesConfig.Tier t) {
        // SPEC is passed with each config value so ConfigSafety can read it against this spec.
        net.neoforged.neoforge.common.ModConfigSpec spec = FacelessRacesConfig.SPEC;
        // Every getter calls ConfigSafety.get each time it is asked, so the returned object holds
        // no copies of the values.
        return new RaceConfig.Default() {
            @Override public double getMinAura() { return ConfigSafety.get(spec, t.minAura); }
            @Override public double getMaxAura() { return ConfigSafety.get(spec, t.maxAura); }
            @Override public double getMinMagicule() { return ConfigSafety.get(spec, t.minMagicule); }
            @Override public double getMaxMagicule() { return ConfigSafety.get(spec, t.maxMagicule); }
            // Size, knockback resistance and swim speed are fixed here and cannot be changed in
            // the config.
            @Override public double getSize() { return -0.17D; }
            @Override public double getMaxHealth() { return ConfigSafety.get(spec, t.maxHealth); }
            @Override public double getMaxSpiritualHealth() { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            @Override public double getAttack() { return ConfigSafety.get(spec, t.attack); }
            @Override public double getAttackSpeed() { return ConfigSafety.get(spec, t.attackSpeed); }
            @Override public double getKnockbackResistance() { return 0.0D; }
            @Override public double getMovementSpeed() { return ConfigSafety.get(spec, t.movementSpeed); }
            @Override public double getSwimSpeed() { return 0.0D; }
        };
    }

    /**
     * Each tier subclass must supply its stats config and the two ability values, and inherits the
     * rest from here.
     */
    public abstract static class FacelessRace extends DefaultRace {
        protected FacelessRace() {
            // Every Faceless tier is rated HARD.
            super(ManasRace.Difficulty.HARD);
            // This runs in the shared constructor, so every tier gets the default attribute
            // modifiers when it is built.
            this.applyDefaultAttributeModifiers();
        }

        @Override
        public Alignment getAlignment() {
            return Alignment.CHAOS;
        }

        /** Damage multiplier on the first strike from a Mimicry disguise. */
        public abstract float ambushMultiplier();

        /** Duration (ticks) of the "False Face" disguise. */
        public abstract int faceDurationTicks();

        @Override
        public java.util.List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
            // This returns an immutable single-element list, so subclasses that add skills must
            // copy it first, as ThousandthFace does.
            return java.util.List.of(ModContent.MIMICRY.get());
        }
    }

    /**
     * This is the entry tier. It has no getEvolutionRequirements override, which matches its
     * config tier, whose epRequirement is null.
     */
    public static class HollowMimic extends FacelessRace {
        /**
         * The static config is built once, when the class is first loaded.
         */
        private static final RaceConfig.Default CFG =
                facelessStats(FacelessRacesConfig.HOLLOW_MIMIC);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Each call reads the live config value and narrows it from double to float.
         */
        @Override public float ambushMultiplier() { return FacelessRacesConfig.HOLLOW_MIMIC.ambushMultiplier.get().floatValue(); }
        @Override public int faceDurationTicks() { return FacelessRacesConfig.HOLLOW_MIMIC.faceDurationTicks.get(); }
        @Override public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) { return ModContent.FACELESS_STALKER.get(); }
        @Override public java.util.List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return java.util.List.of(ModContent.FACELESS_STALKER.get());
        }
    }

    public static class FacelessStalker extends FacelessRace {
        private static final RaceConfig.Default CFG =
                facelessStats(FacelessRacesConfig.FACELESS_STALKER);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override public float ambushMultiplier() { return FacelessRacesConfig.FACELESS_STALKER.ambushMultiplier.get().floatValue(); }
        @Override public int faceDurationTicks() { return FacelessRacesConfig.FACELESS_STALKER.faceDurationTicks.get(); }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // This is the single requirement, at weight 100. With the defaults, becoming Faceless
            // Stalker takes 30000 EP.
            return Map.of(new EvolutionRequirement.EPRequirement(FacelessRacesConfig.FACELESS_STALKER.epRequirement.get()), 100.0F);
        }

        @Override public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) { return ModContent.PERFECT_DOPPELGANGER.get(); }
        @Override public java.util.List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return java.util.List.of(ModContent.PERFECT_DOPPELGANGER.get());
        }
    }

    public static class PerfectDoppelganger extends FacelessRace {
        private static final RaceConfig.Default CFG =
                facelessStats(FacelessRacesConfig.PERFECT_DOPPELGANGER);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override public float ambushMultiplier() { return FacelessRacesConfig.PERFECT_DOPPELGANGER.ambushMultiplier.get().floatValue(); }
        @Override public int faceDurationTicks() { return FacelessRacesConfig.PERFECT_DOPPELGANGER.faceDurationTicks.get(); }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // With the defaults, becoming Perfect Doppelganger takes 400000 EP.
            return Map.of(new EvolutionRequirement.EPRequirement(FacelessRacesConfig.PERFECT_DOPPELGANGER.epRequirement.get()), 100.0F);
        }

        @Override public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) { return ModContent.THOUSANDTH_FACE.get(); }
        @Override public java.util.List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
            return java.util.List.of(ModContent.THOUSANDTH_FACE.get());
        }
    }

    /**
     * This tier overrides neither getDefaultEvolution nor getNextEvolutions, so what follows it
     * comes from DefaultRace.
     */
    public static class ThousandthFace extends FacelessRace {
        private static final RaceConfig.Default CFG = facelessStats(FacelessRacesConfig.THOUSANDTH_FACE);
        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override public float ambushMultiplier() { return FacelessRacesConfig.THOUSANDTH_FACE.ambushMultiplier.get().floatValue(); }
        @Override public int faceDurationTicks() { return FacelessRacesConfig.THOUSANDTH_FACE.faceDurationTicks.get(); }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
            // With the defaults, becoming The Thousandth Face takes 2000000 EP.
            return Map.of(new EvolutionRequirement.EPRequirement(FacelessRacesConfig.THOUSANDTH_FACE.epRequirement.get()), 100.0F);
        }

        // Divine Ki Release on top of the base Mimicry skill.
        @Override
        public java.util.List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
            // The parent's immutable list is copied into an ArrayList so an extra skill can be
            // appended.
            java.util.ArrayList<ManasSkill> skills =
                    new java.util.ArrayList<>(super.getIntrinsicSkills(instance, entity));
            skills.add(io.github.manasmods.tensura.registry.skill.IntrinsicSkills.DIVINE_KI_RELEASE.get());
            return skills;
        }
    }
}
