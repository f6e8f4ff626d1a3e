/*
 * Defines the four Majin races as nested DefaultRace subclasses that form one evolution chain:
 * Jiangshi, then Aoyin, then Wendigo, then Wechuge. Each race gets its stats from its own
 * MajinRacesConfig tier through the tierConfig adapter, which reads every value through
 * ConfigSafety each time it is asked. Aoyin, Wendigo and Wechuge declare weighted evolution
 * requirements that mix an EP threshold, item consumption and, for Wendigo, an ability. The
 * weights in each map add up to 100. Jiangshi declares none. Each race's intrinsic skills are the
 * inherited list plus Feast and one or two race-specific skills.
 */
package com.daltario.tensura_minesura.race.majin;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.Memoires.mysticism.registry.skill.ExtraMysticismSkills;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Catalog of the four Majin races (Jiangshi / Aoyin / Wendigo / Wechuge). Each
 * race has a single evolution path, and each per-race config section drives
 * its own stats.
 */
public final class MajinRaces {

    /**
     * This is a static holder only, and it is never instantiated.
     */
    private MajinRaces() {}

    /** Returns the registered Feast skill. */
    private static ManasSkill feast() {
        // The skill is resolved on each call instead of being cached, so it reads the registered
        // entry at the moment skills are requested.
        return ModContent.FEAST.get();
    }

    /** Bridges a per-race TOML block to {@link RaceConfig.Default}. */
    private static RaceConfig.Default tierConfig(MajinRacesConfig.Tier t) {
        ModConfigSpec spec = MajinRacesConfig.SPEC;
        // Each getter reads its value from the config through ConfigSafety at call time, using the
        // captured tier and spec, so stat edits are seen without rebuilding this object.
        return new RaceConfig.Default() {
            @Override public double getMinAura()              { return ConfigSafety.get(spec, t.minAura); }
            @Override public double getMaxAura()              { return ConfigSafety.get(spec, t.maxAura); }
            @Override public double getMinMagicule()          { return ConfigSafety.get(spec, t.minMagicule); }
            @Override public double getMaxMagicule()          { return ConfigSafety.get(spec, t.maxMagicule); }
            @Override public double getSize()                 { return ConfigSafety.get(spec, t.size); }
            @Override public double getMaxHealth()            { return ConfigSafety.get(spec, t.maxHealth); }
            @Override public double getMaxSpiritualHealth()   { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            @Override public double getAttack()               { return ConfigSafety.get(spec, t.attack); }
            @Override public double getAttackSpeed()          { return ConfigSafety.get(spec, t.attackSpeed); }
            @Override public double getKnockbackResistance()  { return ConfigSafety.get(spec, t.knockbackResistance); }
            @Override public double getMovementSpeed()        { return ConfigSafety.get(spec, t.movementSpeed); }
            @Override public double getSwimSpeed()           { return ConfigSafety.get(spec, t.swimSpeed); }
        };
    }

    private static List<ManasSkill> intrinsics(ManasRace self, ManasRaceInstance i, LivingEntity e,
                                                ManasSkill... extra) {
        ArrayList<ManasSkill> skills = new ArrayList<>();
        skills.add(feast());
        for (ManasSkill s : extra) if (s != null) skills.add(s);
        return skills;
    }

    // ====================================================================
    // JIANGSHI — Tier 1. Evolves to Aoyin.
    // ====================================================================

    public static class JiangshiRace extends DefaultRace {

        /**
         * Built once per race class, which is safe because the adapter reads live values rather
         * than copying them.
         */
        private static final RaceConfig.Default CFG = tierConfig(MajinRacesConfig.JIANGSHI);

        public JiangshiRace() {
            // Jiangshi and Aoyin are rated HARD, while the two later tiers are rated EXTREME.
            super(ManasRace.Difficulty.HARD);
            applyDefaultAttributeModifiers();
        }

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
            // Only one path exists, so the default evolution and the list of next evolutions both
            // name Aoyin and must be kept in agreement.
            return ModContent.AOYIN_RACE.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
            return List.of(ModContent.AOYIN_RACE.get());
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            // The inherited list is copied into a new ArrayList before adding, so the list that
            // super returned is never modified even if it is immutable.
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(feast());
            // Jiangshi is the only tier that gets Self Regeneration and Poison Resistance; later
            // tiers do not inherit them from this class.
            s.add(CommonSkills.SELF_REGENERATION.get());
            s.add(ResistanceSkills.POISON_RESISTANCE.get());
            return s;
        }
    }

    // ====================================================================
    // AOYIN — Tier 2. Evolves to Wendigo.
    // ====================================================================

    public static class AoyinRace extends DefaultRace {

        private static final RaceConfig.Default CFG = tierConfig(MajinRacesConfig.AOYIN);

        public AoyinRace() {
            super(ManasRace.Difficulty.HARD);
            applyDefaultAttributeModifiers();
        }

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            // LinkedHashMap keeps the requirements in insertion order, so they are presented in
            // the order they are put. Here, two requirements at 50 each make 100.
            LinkedHashMap<EvolutionRequirement, Float> m = new LinkedHashMap<>();
            // The EP threshold and the Rotten Flesh count both come from config, so both can be
            // tuned without code changes.
            m.put(new EvolutionRequirement.EPRequirement(MajinRacesConfig.AOYIN_EP_REQUIREMENT.get()), 50.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.ROTTEN_FLESH, MajinRacesConfig.AOYIN_ROTTEN_FLESH_COUNT.get()), 50.0F);
            return m;
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
            return ModContent.WENDIGO_RACE.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
            return List.of(ModContent.WENDIGO_RACE.get());
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(feast());
            // Darkness Manipulation comes from the Mysticism skill registry, unlike the Tensura
            // registries used for the other tiers.
            s.add(ExtraMysticismSkills.DARKNESS_MANIPULATION.get());
            return s;
        }
    }

    // ====================================================================
    // WENDIGO — Tier 3. Evolves to Wechuge.
    // ====================================================================

    public static class WendigoRace extends DefaultRace {

        private static final RaceConfig.Default CFG = tierConfig(MajinRacesConfig.WENDIGO);

        public WendigoRace() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            LinkedHashMap<EvolutionRequirement, Float> m = new LinkedHashMap<>();
            // Four requirements at 25 each make 100; any entry added or removed means the weights
            // need rebalancing to keep that sum.
            m.put(new EvolutionRequirement.EPRequirement(MajinRacesConfig.WENDIGO_EP_REQUIREMENT.get()), 25.0F);
            m.put(new EvolutionRequirement.AbilityRequirement(ResistanceSkills.COLD_RESISTANCE.get(), false), 25.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.BEEF, MajinRacesConfig.WENDIGO_BEEF_COUNT.get()), 25.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.ROTTEN_FLESH, MajinRacesConfig.WENDIGO_ROTTEN_FLESH_COUNT.get()), 25.0F);
            return m;
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
            return ModContent.WECHUGE_RACE.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
            return List.of(ModContent.WECHUGE_RACE.get());
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            // As in every tier, Feast is added explicitly, because this class copies only the
            // super list and not the earlier tiers' skills.
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(feast());
            // Beast Transformation is the Wendigo's only race-specific skill.
            s.add(IntrinsicSkills.BEAST_TRANSFORMATION.get());
            return s;
        }
    }

    // ====================================================================
    // WECHUGE — Tier 4. No further evolution.
    // ====================================================================

    public static class WechugeRace extends DefaultRace {

        private static final RaceConfig.Default CFG = tierConfig(MajinRacesConfig.WECHUGE);

        public WechugeRace() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        @Override public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Wechuge overrides neither getDefaultEvolution nor getNextEvolutions, so it falls back to
         * DefaultRace for those and ends the chain. Its four requirements at 25 each add up to
         * 100.
         */
        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            LinkedHashMap<EvolutionRequirement, Float> m = new LinkedHashMap<>();
            m.put(new EvolutionRequirement.EPRequirement(MajinRacesConfig.WECHUGE_EP_REQUIREMENT.get()), 25.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.BEEF, MajinRacesConfig.WECHUGE_BEEF_COUNT.get()), 25.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.ROTTEN_FLESH, MajinRacesConfig.WECHUGE_ROTTEN_FLESH_COUNT.get()), 25.0F);
            m.put(new EvolutionRequirement.ItemConsumeRequirement(
                    Items.SPIDER_EYE, MajinRacesConfig.WECHUGE_SPIDER_EYE_COUNT.get()), 25.0F);
            return m;
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(feast());
            // Divine Ki Release is added only for this final tier.
            s.add(IntrinsicSkills.DIVINE_KI_RELEASE.get());
            return s;
        }
    }
}
