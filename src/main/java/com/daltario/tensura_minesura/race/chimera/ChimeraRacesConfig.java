/*
 * Builds the NeoForge config spec for the Chimera races and the Chimeric Cell drop. The static
 * block adds one named section per tier through Tier.section, then a ChimericCell section, and
 * builds SPEC last, once every value is on the builder. Each Tier holds the value handles that the
 * race stats and EP requirements read from.
 */
package com.daltario.tensura_minesura.race.chimera;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ChimeraRacesConfig {

    public static final ModConfigSpec SPEC;

    public static final Tier LARVAL_CHIMERA;
    public static final Tier LESSER_CHIMERA;
    public static final Tier GREATER_CHIMERA;
    public static final Tier APEX_CHIMERA;

    public static final ModConfigSpec.DoubleValue CHIMERIC_CELL_DROP_CHANCE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // After the comment come these arguments in order: EP default, min and max aura, min and
        // max magicule, bonus health, and bonus spiritual health. The starting tier passes false,
        // so its 0 EP default is ignored and epRequirement stays null.
        LARVAL_CHIMERA = Tier.section(builder, "LarvalChimera", false, null,
                0, 1000, 2000, 1000, 2000, 20, 180);
        // For example, Lesser Chimera defaults to 50000 EP, aura and magicule each from 20000 to
        // 40000, +80 health and +780 spiritual health.
        LESSER_CHIMERA = Tier.section(builder, "LesserChimera", true,
                "EP requirement to evolve from Larval Chimera into Lesser Chimera.",
                50_000, 20_000, 40_000, 20_000, 40_000, 80, 780);
        GREATER_CHIMERA = Tier.section(builder, "GreaterChimera", true,
                "EP requirement to evolve from Lesser Chimera into Greater Chimera.",
                400_000, 150_000, 300_000, 150_000, 300_000, 400, 2980);
        APEX_CHIMERA = Tier.section(builder, "ApexChimera", true,
                "EP requirement to evolve from Greater Chimera into Apex Chimera. Despite Apex being "
                        + "terminal (no further evolution of its own), this value IS the real, "
                        + "functional cost -- confirmed via bytecode that the evolution screen reads "
                        + "it from the destination race.",
                2_000_000, 1_000_000, 1_500_000, 1_000_000, 1_500_000, 1030, 7980);

        builder.push("ChimericCell");
        // The default 0.008 means about 8 drops per 1000 applicable kills; the range keeps the
        // chance between 0 and 1.
        CHIMERIC_CELL_DROP_CHANCE = builder
                .comment("Chance per applicable kill for a Chimeric Cell to drop.")
                .defineInRange("dropChance", 0.008, 0.0, 1.0);
        builder.pop();

        SPEC = builder.build();
    }

    public static final class Tier {
        public final ModConfigSpec.IntValue epRequirement;
        public final ModConfigSpec.DoubleValue minAura;
        public final ModConfigSpec.DoubleValue maxAura;
        public final ModConfigSpec.DoubleValue minMagicule;
        public final ModConfigSpec.DoubleValue maxMagicule;
        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue maxSpiritualHealth;

        private Tier(ModConfigSpec.Builder b, boolean hasEpRequirement, String epComment,
                     int epDefault, double minAuraD, double maxAuraD, double minMagiculeD,
                     double maxMagiculeD, double maxHealthD, double maxShpD) {
            // Tiers without an EP requirement define no epRequirement key at all and leave the
            // field null, so it is read only for tiers that are reached by evolving.
            this.epRequirement = hasEpRequirement
                    ? b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE)
                    : null;
            this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0, Double.MAX_VALUE);
            this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0, Double.MAX_VALUE);
            this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagiculeD, 0, Double.MAX_VALUE);
            this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagiculeD, 0, Double.MAX_VALUE);
            // Health bonuses may go as low as -1000, while aura and magicule values must be at
            // least 0.
            this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHealthD, -1000.0, Double.MAX_VALUE);
            this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", maxShpD, -1000.0, Double.MAX_VALUE);
        }

        private static Tier section(ModConfigSpec.Builder b, String name, boolean hasEpRequirement,
                                    String epComment, int epDefault, double minAuraD, double maxAuraD,
                                    double minMagiculeD, double maxMagiculeD, double maxHealthD, double maxShpD) {
            // push and pop bracket each tier's keys, so every tier reuses the same key names, such
            // as minAura, under its own section name.
            b.push(name);
            Tier t = new Tier(b, hasEpRequirement, epComment, epDefault, minAuraD, maxAuraD,
                    minMagiculeD, maxMagiculeD, maxHealthD, maxShpD);
            b.pop();
            return t;
        }
    }
}
