/*
 * Builds one ModConfigSpec that holds a named section per Faceless tier plus a HollowMask section.
 * Everything is defined in a static initializer, and SPEC is built last, so every value handle is
 * registered before the spec exists. Tier.section opens a section, defines that tier's values
 * inside it and closes it. Only the first tier skips the EP requirement.
 */
package com.daltario.tensura_minesura.race.faceless;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All Faceless/mimic progression numbers in one place: per-tier race stats
 * (see {@link FacelessRaces}) and the Hollow Mask drop chance.
 */
public class FacelessRacesConfig {
    /**
     * SPEC is assigned only after every define call, so reading a value before the config loads
     * goes through a finished spec.
     */
    public static final ModConfigSpec SPEC;

    public static final Tier HOLLOW_MIMIC;
    public static final Tier FACELESS_STALKER;
    public static final Tier PERFECT_DOPPELGANGER;
    public static final Tier THOUSANDTH_FACE;

    public static final ModConfigSpec.DoubleValue HOLLOW_MASK_DROP_CHANCE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // This tier has no EP requirement, so its epRequirement stays null and must not be read.
        // Its defaults are aura 500 to 1500, magicule 2000 to 6000, health 40, spiritual health
        // 380, attack 2, attack speed 0.5, movement 0.02, ambush 1.5 and face duration 600 ticks.
        HOLLOW_MIMIC = Tier.section(b, "HollowMimic", false, null, 0,
                500D, 1500D, 2000D, 6000D, 40D, 380D, 2D, 0.5D, 0.02D, 1.5D, 600);

        // Each later tier passes a requirement comment and a default EP, which is checked when
        // entering that tier.
        FACELESS_STALKER = Tier.section(b, "FacelessStalker", true,
                "Requirement to become Faceless Stalker.", 30000,
                10000D, 20000D, 40000D, 80000D, 130D, 1180D, 4D, 0.7D, 0.03D, 2.0D, 900);

        PERFECT_DOPPELGANGER = Tier.section(b, "PerfectDoppelganger", true,
                "Requirement to become Perfect Doppelganger.", 400000,
                60000D, 120000D, 240000D, 480000D, 330D, 2780D, 6D, 0.9D, 0.04D, 2.5D, 1200);

        THOUSANDTH_FACE = Tier.section(b, "ThousandthFace", true,
                "Requirement to become The Thousandth Face (terminal tier).", 2000000,
                400000D, 600000D, 1600000D, 2400000D, 780D, 5400D, 9D, 1.2D, 0.05D, 3.0D, 1800);

        // The drop chance lives in its own HollowMask section, after the tier sections are closed.
        b.push("HollowMask");
        HOLLOW_MASK_DROP_CHANCE = b
                .comment("Chance per applicable kill for a Hollow Mask to drop.")
                .defineInRange("dropChance", 0.008D, 0.0D, 1.0D);
        b.pop();

        SPEC = b.build();
    }

    /**
     * A Tier holds the value handles for one section. The constructor is private, so tiers are
     * only made through section, which also opens and closes the section around them.
     */
    public static final class Tier {
        /**
         * This is null for a tier built without an EP requirement.
         */
        public final ModConfigSpec.IntValue epRequirement;

        public final ModConfigSpec.DoubleValue minAura;
        public final ModConfigSpec.DoubleValue maxAura;
        public final ModConfigSpec.DoubleValue minMagicule;
        public final ModConfigSpec.DoubleValue maxMagicule;

        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue maxSpiritualHealth;

        public final ModConfigSpec.DoubleValue attack;
        public final ModConfigSpec.DoubleValue attackSpeed;
        public final ModConfigSpec.DoubleValue movementSpeed;

        /** Damage multiplier on the first strike from a disguise. */
        public final ModConfigSpec.DoubleValue ambushMultiplier;

        /** Duration (ticks) of the "False Face" disguise. */
        public final ModConfigSpec.IntValue faceDurationTicks;

        private Tier(ModConfigSpec.Builder b, boolean hasEpRequirement, String epComment, int epDefault,
                     double minAura, double maxAura, double minMag, double maxMag,
                     double hp, double spiritualHp, double attack, double attackSpeed,
                     double movementSpeed, double ambushMul, int faceDurationTicks) {
            // The epRequirement entry is defined only when the tier asks for one, so that tier's
            // section contains no such key otherwise.
            this.epRequirement = hasEpRequirement
                    ? b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE)
                    : null;
            this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAura, 0D, Double.MAX_VALUE);
            this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAura, 0D, Double.MAX_VALUE);
            this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMag, 0D, Double.MAX_VALUE);
            this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMag, 0D, Double.MAX_VALUE);
            // Health bonuses may go down to -1000, so a tier can lower health as well as raise it.
            this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", hp, -1000D, Double.MAX_VALUE);
            this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", spiritualHp, -1000D, Double.MAX_VALUE);
            this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attack, -100D, 1000D);
            this.attackSpeed = b.comment("Bonus Attack Speed.").defineInRange("attackSpeed", attackSpeed, -10D, 10D);
            this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", movementSpeed, -1D, 10D);
            // The lower bound of 1 means the ambush multiplier can never shrink damage.
            this.ambushMultiplier = b.comment("Damage multiplier on the first strike from a Mimicry disguise.")
                    .defineInRange("ambushMultiplier", ambushMul, 1D, 100D);
            // The duration is kept between 1 and 72000 ticks.
            this.faceDurationTicks = b.comment("Duration in tick of the False Face disguise.")
                    .defineInRange("faceDurationTicks", faceDurationTicks, 1, 72000);
        }

        private static Tier section(ModConfigSpec.Builder b, String name, boolean hasEpRequirement, String epComment,
                                    int epDefault, double minAura, double maxAura, double minMag, double maxMag,
                                    double hp, double spiritualHp, double attack, double attackSpeed,
                                    double movementSpeed, double ambushMul, int faceDurationTicks) {
            // push and pop must pair, or the following tiers' keys would be nested inside this
            // section.
            b.push(name);
            Tier t = new Tier(b, hasEpRequirement, epComment, epDefault, minAura, maxAura, minMag, maxMag,
                    hp, spiritualHp, attack, attackSpeed, movementSpeed, ambushMul, faceDurationTicks);
            b.pop();
            return t;
        }
    }
}
