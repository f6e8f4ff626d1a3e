package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the Master Artisan skill: the Reforge cost and the Architect Proficiency damage
 * reduction. Grade-to-points values live in {@link ArtisanInfusion#ARCH_POINTS}, not in this config.
 */
public class MasterArtisanConfig {
    public static final ModConfigSpec SPEC;

    // --- Reforge ---
    /** EP cost of Reforge (re-roll). */
    public static final ModConfigSpec.DoubleValue REFORGE_EP_COST;

    // --- Architect Proficiency ---
    /** Damage-reduction fraction per quality point (see {@link ArtisanInfusion#ARCH_POINTS}):
     *  0.01 = 1% per point, e.g. a full Divine set (4 * 25 = 100 points) = 100% before the cap
     *  below kicks in. */
    public static final ModConfigSpec.DoubleValue ARCHITECT_DR_PER_POINT;
    /** Sanity cap on total DR from Architect Proficiency alone (same idea as Armorsaurus's
     *  totalReductionCap). */
    public static final ModConfigSpec.DoubleValue ARCHITECT_DR_CAP;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push/pop pair is one section of the config file, and the keys inside are nested
        // under it.
        b.push("MasterArtisan");
        // Default 10000 EP. The lower bound is 0, so a cost of 0 makes Reforge free.
        REFORGE_EP_COST = b
                .comment("EP cost to Reforge (re-roll the Artisan grade of the held item on the spot, no Smithing Bench needed).")
                .defineInRange("reforgeEpCost", 10000.0, 0.0, Double.MAX_VALUE);
        b.pop();

        b.push("ArchitectProficiency");
        ARCHITECT_DR_PER_POINT = b
                .comment("Damage-reduction fraction granted per Architect Proficiency quality point (summed over all",
                        "4 worn infused pieces -- see ArtisanInfusion.ARCH_POINTS for the per-grade point values:",
                        "Crude/Common 0, Magic 6, Unique 12, Legend 18, Divine 25). Applied as a flat, bypass-proof",
                        "damage multiplier (like the existing 5%-per-piece reduction), NOT as raw ARMOR/TOUGHNESS --",
                        "vanilla's own armor formula hard-caps its reduction term at 20 armor, so raw points past that",
                        "were mostly wasted. Default 0.01 = 1% per point, e.g. a full Divine set = 4x25x0.01 = 100%",
                        "before the cap below kicks in.")
                .defineInRange("drPerPoint", 0.01, 0.0, 1.0);
        // With the default 0.01 per point, the 0.5 cap is reached at 50 points, e.g. two Divine
        // pieces (2 × 25). Points beyond that add nothing.
        ARCHITECT_DR_CAP = b
                .comment("Sanity cap on total damage reduction from Architect Proficiency alone (same idea as",
                        "Armorsaurus's totalReductionCap).")
                .defineInRange("drCap", 0.5, 0.0, 1.0);
        b.pop();

        // Built last, after every value has been defined on the builder.
        SPEC = b.build();
    }
}
