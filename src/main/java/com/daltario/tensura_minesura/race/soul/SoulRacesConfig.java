/*
 * Builds the ModConfigSpec for the five soul tiers in a static initialiser. Each Tier.section call
 * opens a named section, defines an optional EP requirement and twelve ranged doubles, then closes
 * it. SPEC is built only after all five sections are defined. The Tier objects keep the value
 * handles that SoulRace.soulStats and the evolution requirements in SoulRaces read later.
 */
package com.daltario.tensura_minesura.race.soul;

import net.neoforged.neoforge.common.ModConfigSpec;

public class SoulRacesConfig {

    public static final ModConfigSpec SPEC;

    public static final Tier LESSER_SOUL;
    public static final Tier MEDIUM_SOUL;
    public static final Tier GREATER_SOUL;
    public static final Tier KING_SOUL;
    public static final Tier DIVINE_SOUL;

    static {
        // One builder is shared by all tiers, so the order of the section calls below is the order
        // of the sections in the spec.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // After the comment, the arguments map in order to epRequirement, minAura, maxAura,
        // minMagicule, maxMagicule, size, maxHealth, maxSpiritualHealth, attack, attackSpeed,
        // knockbackResistance, movementSpeed and swimSpeed. Here the 0 EP default is ignored
        // because hasEpRequirement is false; aura runs 500 to 1500 and magicule 1500 to 4000.
        LESSER_SOUL = Tier.section(builder, "LesserSoul", false, null,
                0, 500, 1500, 1500, 4000, -0.45, -15, 30, -0.3, -0.8, 0.0, 0.0, 0.0);
        // Medium starts the EP chain at 50,000; Greater and King each quadruple the prior value
        // (200,000, then 800,000), and Divine uses 2,000,000.
        MEDIUM_SOUL = Tier.section(builder, "MediumSoul", true,
                "EP requirement to evolve from Lesser Soul into Medium Soul.",
                50_000, 15_000, 30_000, 45_000, 60_000, -0.45, -15, 180, -0.2, -0.6, 0.05, 0.005, 0.0);
        GREATER_SOUL = Tier.section(builder, "GreaterSoul", true,
                "EP requirement to evolve from Medium Soul into Greater Soul.",
                200_000, 60_000, 120_000, 180_000, 240_000, -0.45, -15, 780, 0.0, -0.4, 0.1, 0.01, 0.0);
        KING_SOUL = Tier.section(builder, "KingSoul", true,
                "EP requirement to evolve from Greater Soul into King Soul.",
                800_000, 240_000, 480_000, 720_000, 960_000, -0.45, -15, 3_180, 0.5, -0.2, 0.2, 0.02, 0.0);
        DIVINE_SOUL = Tier.section(builder, "DivineSoul", true,
                "EP requirement to evolve from King Soul into Divine Soul. " +
                        "Despite Divine Soul being terminal (no further evolution of its own), this value " +
                        "IS the real, functional cost -- confirmed via bytecode that the evolution screen " +
                        "reads it from the destination race.",
                2_000_000, 600_000, 1_200_000, 1_800_000, 2_400_000, -0.45, -15, 9_980, 1.5, 0.0, 0.4, 0.04, 0.0);

        // Built only after every define has gone into this builder, so the resulting spec holds
        // all five tiers.
        SPEC = builder.build();
    }

    public static final class Tier {
        /** Null for Lesser Soul (starting tier, no EP requirement of its own). */
        public final ModConfigSpec.IntValue epRequirement;
        public final ModConfigSpec.DoubleValue minAura, maxAura, minMagicule, maxMagicule, size,
                maxHealth, maxSpiritualHealth, attack, attackSpeed, knockbackResistance, movementSpeed, swimSpeed;

        /**
         * Every value is defined with a range checked by the spec, for example knockbackResistance
         * within -1 to 1, and aura and magicule bounds starting at 0.
         */
        private Tier(ModConfigSpec.Builder b, boolean hasEpRequirement, String epComment, int epDefault,
                     double minAuraD, double maxAuraD, double minMagD, double maxMagD,
                     double sizeD, double maxHpD, double maxShpD, double attackD, double atkSpeedD,
                     double knockbackD, double moveD, double swimD) {
            // When hasEpRequirement is false nothing is defined, so the section has no
            // epRequirement key and the field stays null; only tiers created with true may call
            // get on it.
            this.epRequirement = hasEpRequirement
                    ? b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE)
                    : null;
            this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0, Double.MAX_VALUE);
            this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0, Double.MAX_VALUE);
            this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagD, 0, Double.MAX_VALUE);
            this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagD, 0, Double.MAX_VALUE);
            // The defaults keep size at -0.45 and maxHealth at -15 in every tier.
            this.size = b.comment("Bonus Size (Soul is always ~1m, -0.45, by design).")
                    .defineInRange("size", sizeD, -10, 100);
            this.maxHealth = b.comment("Bonus Max Health (Soul is always 5 HP, -15, by design).")
                    .defineInRange("maxHealth", maxHpD, -1000, Double.MAX_VALUE);
            this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.")
                    .defineInRange("maxSpiritualHealth", maxShpD, -1000, Double.MAX_VALUE);
            this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100, 1000);
            this.attackSpeed = b.comment("Bonus Attack Speed.").defineInRange("attackSpeed", atkSpeedD, -10, 10);
            this.knockbackResistance = b.comment("Bonus Knockback Resistance.")
                    .defineInRange("knockbackResistance", knockbackD, -1, 1);
            this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1, 10);
            this.swimSpeed = b.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", swimD, -1, 10);
        }

        /**
         * Wraps the Tier in push and pop, so its keys nest under the given name, such as
         * LesserSoul.minAura, and the same key names can repeat across tiers.
         */
        private static Tier section(ModConfigSpec.Builder b, String name, boolean hasEpRequirement, String epComment,
                                    int epDefault, double minAuraD, double maxAuraD, double minMagD, double maxMagD,
                                    double sizeD, double maxHpD, double maxShpD, double attackD, double atkSpeedD,
                                    double knockbackD, double moveD, double swimD) {
            b.push(name);
            Tier t = new Tier(b, hasEpRequirement, epComment, epDefault, minAuraD, maxAuraD, minMagD, maxMagD,
                    sizeD, maxHpD, maxShpD, attackD, atkSpeedD, knockbackD, moveD, swimD);
            // Pop must match the push, or the next tier's section would nest inside this one.
            b.pop();
            return t;
        }
    }
}
