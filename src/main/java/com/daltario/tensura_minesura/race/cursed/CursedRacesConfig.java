/*
 * Builds one NeoForge config spec with ten sections: nine tiers made through Tier.section, each
 * pushed under its own name with the same thirteen keys, and a Blessed section with those keys
 * written inline. The static block fills every final field and calls build last. The fields are
 * ModConfigSpec handles, so callers read the current config through them rather than the defaults
 * given here.
 */
package com.daltario.tensura_minesura.race.cursed;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stats and evolution requirements of the Cursed Race, its eight sin-circles, Treachery and the Blessed race.
 */
public class CursedRacesConfig {

    public static final ModConfigSpec SPEC;

    public static final Tier CURSED_RACE;
    public static final Tier LUST;
    public static final Tier GLUTTONY;
    public static final Tier GREED;
    public static final Tier WRATH;
    public static final Tier HERESY;
    public static final Tier VIOLENCE;
    public static final Tier FRAUD;
    public static final Tier TREACHERY;

    /**
     * The Blessed keys match a Tier's but are defined inline, so they are separate static fields
     * rather than a Tier instance.
     */
    public static final ModConfigSpec.IntValue BLESSED_EP_REQUIREMENT;
    public static final ModConfigSpec.DoubleValue BLESSED_MIN_AURA, BLESSED_MAX_AURA, BLESSED_MIN_MAGICULE,
            BLESSED_MAX_MAGICULE, BLESSED_SIZE, BLESSED_MAX_HEALTH, BLESSED_MAX_SPIRITUAL_HEALTH, BLESSED_ATTACK,
            BLESSED_ATTACK_SPEED, BLESSED_KNOCKBACK_RESISTANCE, BLESSED_MOVEMENT_SPEED, BLESSED_SWIM_SPEED;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Tier defaults follow a pattern: minimum aura and magicule are a tenth of the EP
        // requirement and maximums double that (CursedRace keeps both at 666), while bonus health,
        // spiritual health and attack rise by 10, 20 and 1 per circle from Lust.
        CURSED_RACE = Tier.section(builder, "CursedRace", "EP requirement of the Cursed Race (circle 1).",
                6_660, 666, 666, 666, 666, 0.0, 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0);
        // EP requirements from Lust to Fraud are multiples of 66,600: Lust 1×, Gluttony 2×, up to
        // Fraud 7×.
        LUST = Tier.section(builder, "Lust", "EP requirement to descend into Lust (circle 2).",
                66_600, 6_660, 13_320, 6_660, 13_320, 0.0, 10, 20, 1.0, 0.0, 0.0, 0.0, 0.0);
        GLUTTONY = Tier.section(builder, "Gluttony", "EP requirement to descend into Gluttony (circle 3).",
                133_200, 13_320, 26_640, 13_320, 26_640, 0.0, 20, 40, 2.0, 0.0, 0.0, 0.0, 0.0);
        GREED = Tier.section(builder, "Greed", "EP requirement to descend into Greed (circle 4).",
                199_800, 19_980, 39_960, 19_980, 39_960, 0.0, 30, 60, 3.0, 0.0, 0.0, 0.0, 0.0);
        WRATH = Tier.section(builder, "Wrath", "EP requirement to descend into Wrath (circle 5).",
                266_400, 26_640, 53_280, 26_640, 53_280, 0.0, 40, 80, 4.0, 0.0, 0.0, 0.0, 0.0);
        HERESY = Tier.section(builder, "Heresy", "EP requirement to descend into Heresy (circle 6).",
                333_000, 33_300, 66_600, 33_300, 66_600, 0.0, 50, 100, 5.0, 0.0, 0.0, 0.0, 0.0);
        VIOLENCE = Tier.section(builder, "Violence", "EP requirement to descend into Violence (circle 7).",
                399_600, 39_960, 79_920, 39_960, 79_920, 0.0, 60, 120, 6.0, 0.0, 0.0, 0.0, 0.0);
        FRAUD = Tier.section(builder, "Fraud", "EP requirement to descend into Fraud (circle 8).",
                466_200, 46_620, 93_240, 46_620, 93_240, 0.0, 70, 140, 7.0, 0.0, 0.0, 0.0, 0.0);
        // Treachery breaks the steps: 666,000 EP is 10× Lust, and its bonuses jump from Fraud's
        // 70/140/7 to 90/180/9.
        TREACHERY = Tier.section(builder, "Treachery", "EP requirement to descend into Treachery (circle 9).",
                666_000, 66_600, 133_200, 66_600, 133_200, 0.0, 90, 180, 9.0, 0.0, 0.0, 0.0, 0.0);

        // Blessed is pushed and popped by hand, so its keys land under Blessed just as
        // Tier.section places each circle's keys.
        builder.push("Blessed");
        // The 2,000,000 EP default is about three times Treachery's 666,000.
        BLESSED_EP_REQUIREMENT = builder.comment("EP requirement to break the curse and become Blessed.")
                .defineInRange("epRequirement", 2_000_000, 0, Integer.MAX_VALUE);
        BLESSED_MIN_AURA = builder.comment("Minimal aura.").defineInRange("minAura", 600_000.0, 0, Double.MAX_VALUE);
        BLESSED_MAX_AURA = builder.comment("Maximum aura.").defineInRange("maxAura", 1_200_000.0, 0, Double.MAX_VALUE);
        BLESSED_MIN_MAGICULE = builder.comment("Minimal magicule.").defineInRange("minMagicule", 600_000.0, 0, Double.MAX_VALUE);
        BLESSED_MAX_MAGICULE = builder.comment("Maximum magicule.").defineInRange("maxMagicule", 1_200_000.0, 0, Double.MAX_VALUE);
        // These bounds mirror those inside Tier, so Blessed values accept the same ranges as every
        // circle.
        BLESSED_SIZE = builder.comment("Bonus Size.").defineInRange("size", 0.0, -10, 100);
        BLESSED_MAX_HEALTH = builder.comment("Bonus Max Health.").defineInRange("maxHealth", 120.0, -1000, Double.MAX_VALUE);
        BLESSED_MAX_SPIRITUAL_HEALTH = builder.comment("Bonus Max Spiritual Health.")
                .defineInRange("maxSpiritualHealth", 240.0, -1000, Double.MAX_VALUE);
        BLESSED_ATTACK = builder.comment("Bonus Attack Damage.").defineInRange("attack", 12.0, -100, 1000);
        BLESSED_ATTACK_SPEED = builder.comment("Bonus Attack Speed.").defineInRange("attackSpeed", 0.0, -10, 10);
        BLESSED_KNOCKBACK_RESISTANCE = builder.comment("Bonus Knockback Resistance.")
                .defineInRange("knockbackResistance", 0.0, -1, 1);
        BLESSED_MOVEMENT_SPEED = builder.comment("Bonus Movement Speed.").defineInRange("movementSpeed", 0.0, -1, 10);
        BLESSED_SWIM_SPEED = builder.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", 0.0, -1, 10);
        builder.pop();

        // build takes only what was defined before it, so every define call has to come before
        // this line.
        SPEC = builder.build();
    }

    /**
     * Handles for one circle's values; the constructor is private and reached only through
     * section, so every Tier's keys sit inside a pushed section.
     */
    public static final class Tier {
        public final ModConfigSpec.IntValue epRequirement;
        public final ModConfigSpec.DoubleValue minAura, maxAura, minMagicule, maxMagicule, size,
                maxHealth, maxSpiritualHealth, attack, attackSpeed, knockbackResistance, movementSpeed, swimSpeed;

        /**
         * Defines its keys at whatever builder path is current and never pushes, so it relies on
         * section having pushed; without that, two tiers would define the same paths.
         */
        private Tier(ModConfigSpec.Builder b, String epComment, int epDefault,
                     double minAuraD, double maxAuraD, double minMagD, double maxMagD,
                     double sizeD, double maxHpD, double maxShpD, double attackD, double atkSpeedD,
                     double knockbackD, double moveD, double swimD) {
            // The int EP requirement runs up to Integer.MAX_VALUE; aura and magicule start at 0,
            // while the bonus stats allow negatives, e.g. max health down to -1000.
            this.epRequirement = b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE);
            this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0, Double.MAX_VALUE);
            this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0, Double.MAX_VALUE);
            this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagD, 0, Double.MAX_VALUE);
            this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagD, 0, Double.MAX_VALUE);
            this.size = b.comment("Bonus Size.").defineInRange("size", sizeD, -10, 100);
            this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHpD, -1000, Double.MAX_VALUE);
            this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.")
                    .defineInRange("maxSpiritualHealth", maxShpD, -1000, Double.MAX_VALUE);
            this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100, 1000);
            this.attackSpeed = b.comment("Bonus Attack Speed.").defineInRange("attackSpeed", atkSpeedD, -10, 10);
            // Knockback resistance is the only key kept within -1 to 1.
            this.knockbackResistance = b.comment("Bonus Knockback Resistance.")
                    .defineInRange("knockbackResistance", knockbackD, -1, 1);
            this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1, 10);
            this.swimSpeed = b.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", swimD, -1, 10);
        }

        /**
         * Pushes name, defines the tier's keys under it, then pops so the next section starts back
         * at the outer level; e.g. Lust's requirement lives at Lust.epRequirement.
         */
        private static Tier section(ModConfigSpec.Builder b, String name, String epComment, int epDefault,
                                    double minAuraD, double maxAuraD, double minMagD, double maxMagD,
                                    double sizeD, double maxHpD, double maxShpD, double attackD, double atkSpeedD,
                                    double knockbackD, double moveD, double swimD) {
            b.push(name);
            Tier t = new Tier(b, epComment, epDefault, minAuraD, maxAuraD, minMagD, maxMagD,
                    sizeD, maxHpD, maxShpD, attackD, atkSpeedD, knockbackD, moveD, swimD);
            b.pop();
            return t;
        }
    }
}
