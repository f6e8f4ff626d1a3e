/*
 * Builds one ModConfigSpec holding four named sections, one per Construct tier, each defining an
 * EP requirement and twelve bounded stat values. The static block creates the tiers in chain order
 * through Tier.section, which pushes the section name, defines the values and pops back, then
 * builds SPEC last. The public fields are value handles, and readers such as LivingConstructRaces
 * call get on them whenever they need the current setting.
 */
package com.daltario.tensura_minesura.race.construct;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Per-tier stat + EP-requirement balance for the four-tier Construct line
 * (Living -> Advanced -> Perfect -> Divine).
 *
 * <p>{@code attackSpeed} defaults to the same value (-0.4) for every tier;
 * it does not scale up with evolution.
 */
public class LivingConstructRacesConfig {
    /**
     * Assigned last in the static block, after all four sections are defined, so it contains every
     * tier's keys.
     */
    public static final ModConfigSpec SPEC;

    public static final Tier LIVING_CONSTRUCT;
    public static final Tier ADVANCED_CONSTRUCT;
    public static final Tier PERFECT_CONSTRUCT;
    public static final Tier DIVINE_CONSTRUCT;

    /**
     * One section's handles, each bound to a key nested under that section's name.
     */
    public static final class Tier {
        public final ModConfigSpec.IntValue epRequirement;
        public final ModConfigSpec.DoubleValue minAura;
        public final ModConfigSpec.DoubleValue maxAura;
        public final ModConfigSpec.DoubleValue minMagicule;
        public final ModConfigSpec.DoubleValue maxMagicule;
        public final ModConfigSpec.DoubleValue size;
        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue maxSpiritualHealth;
        public final ModConfigSpec.DoubleValue attack;
        public final ModConfigSpec.DoubleValue attackSpeed;
        public final ModConfigSpec.DoubleValue knockbackResistance;
        public final ModConfigSpec.DoubleValue movementSpeed;
        public final ModConfigSpec.DoubleValue swimSpeed;

        // epRequirement is left null when hasEpRequirement is false.
        private Tier(ModConfigSpec.Builder b, boolean hasEpRequirement, String epComment,
                     int epDefault, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD,
                     double sizeD, double maxHealthD, double maxShpD, double attackD, double attackSpeedD,
                     double knockbackD, double moveD, double swimD) {
            // The EP key is defined only when requested, keeping the section free of the key when
            // absent; allowed range is 0 to Integer.MAX_VALUE.
            this.epRequirement = hasEpRequirement
                    ? b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE)
                    : null;
            this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0.0, Double.MAX_VALUE);
            this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0.0, Double.MAX_VALUE);
            this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagiculeD, 0.0, Double.MAX_VALUE);
            this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagiculeD, 0.0, Double.MAX_VALUE);
            // Size is the narrowest of the bonus ranges, from -10 to 100.
            this.size = b.comment("Bonus Size.").defineInRange("size", sizeD, -10.0, 100.0);
            this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHealthD, -1000.0, Double.MAX_VALUE);
            this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", maxShpD, -1000.0, Double.MAX_VALUE);
            this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100.0, 1000.0);
            this.attackSpeed = b.comment("Bonus Attack Speed (Living Construct keeps this fixed across every tier by design -- see class doc).").defineInRange("attackSpeed", attackSpeedD, -10.0, 10.0);
            // Knockback resistance is capped at 1.0 either way; every tier's default (0.8 to 1.0)
            // sits inside it.
            this.knockbackResistance = b.comment("Bonus Knockback Resistance.").defineInRange("knockbackResistance", knockbackD, -1.0, 1.0);
            this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1.0, 10.0);
            this.swimSpeed = b.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", swimD, -1.0, 10.0);
        }

        private static Tier section(ModConfigSpec.Builder b, String name, boolean hasEpRequirement, String epComment,
                                    int epDefault, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD,
                                    double sizeD, double maxHealthD, double maxShpD, double attackD, double attackSpeedD,
                                    double knockbackD, double moveD, double swimD) {
            // push and pop bracket the definitions so keys become paths such as
            // LivingConstruct.maxHealth; without the pop the next section would nest inside this
            // one.
            b.push(name);
            Tier t = new Tier(b, hasEpRequirement, epComment, epDefault, minAuraD, maxAuraD, minMagiculeD, maxMagiculeD,
                    sizeD, maxHealthD, maxShpD, attackD, attackSpeedD, knockbackD, moveD, swimD);
            b.pop();
            return t;
        }
    }

    static {
        // Every define must happen on this builder before build is called at the end.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // attackSpeed -0.4 across all four tiers -- see class doc.
        LIVING_CONSTRUCT = Tier.section(builder, "LivingConstruct", true,
                "EP requirement to evolve into Living Construct -- effectively unused, since nothing evolves into the base tier.",
                50000, 2012, 4024, 100, 300, 0.67, 180, 30, 4, -0.4, 0.8, -0.03, 0.0);

        // In every tier's defaults maxAura is twice minAura (60000 = 2 × 30000) and maxMagicule is
        // three times minMagicule (3000 = 3 × 1000); only the first tier has a non-zero size
        // bonus.
        ADVANCED_CONSTRUCT = Tier.section(builder, "AdvancedConstruct", true,
                "EP requirement to evolve from Living Construct into Advanced Construct.",
                300000, 30000, 60000, 1000, 3000, 0.0, 580, 100, 9, -0.4, 0.85, -0.03, 0.0);

        // Movement penalty eases from -0.03 to -0.02 here while knockback resistance rises to 0.9.
        PERFECT_CONSTRUCT = Tier.section(builder, "PerfectConstruct", true,
                "EP requirement to evolve from Advanced Construct into Perfect Construct.",
                800000, 240000, 480000, 5000, 15000, 0.0, 1480, 280, 20, -0.4, 0.9, -0.02, 0.0);

        // Top tier reaches knockback resistance 1.0, the top of its allowed range, and movement
        // -0.01.
        DIVINE_CONSTRUCT = Tier.section(builder, "DivineConstruct", true,
                "EP requirement to evolve from Perfect Construct into Divine Construct.",
                2000000, 1200000, 2400000, 50000, 150000, 0.0, 4980, 980, 40, -0.4, 1.0, -0.01, 0.0);

        // Building freezes the spec; keys defined on the builder afterwards would not be part of
        // it.
        SPEC = builder.build();
    }
}
