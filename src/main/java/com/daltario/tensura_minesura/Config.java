/*
 * Builds the mod's config spec: a per-player unique-skill reroll limit, plus per-kingdom caps for
 * each noble title grouped under a "nobility" section. Every value is appended to one shared
 * builder, and static fields and static blocks run top to bottom, so the push, the title values,
 * the pop and the final build must keep this order. maxFor maps a Title to its configured cap.
 */
package com.daltario.tensura_minesura;

import com.daltario.tensura_minesura.feature.nobility.Title;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config specification for the mod.
 */
public class Config {

    /**
     * Shared by every define below; the textual order of fields and static blocks sets the layout
     * of the generated config file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Max unique-skill re-rolls per player. */
    public static final ModConfigSpec.IntValue MAX_REROLLS = BUILDER
            .comment("How many times each player may reroll their unique skill (per player, not per character).")
            .defineInRange("maxUniqueRerolls", 5, 0, 1000);

    // ── Nobility: max members per title per kingdom ─────────────────────────
    static {
        // Opens the "nobility" section so the seven title caps are keyed under it; the pop below
        // closes it, and anything defined after that lands at the top level again.
        BUILDER.comment("Maximum number of each noble title per kingdom.").push("nobility");
    }
    public static final ModConfigSpec.IntValue MAX_KNIGHTS    = BUILDER.defineInRange("maxKnights",   4, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_LORDS      = BUILDER.defineInRange("maxLords",     4, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_BARONS     = BUILDER.defineInRange("maxBarons",    3, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_VISCOUNTS  = BUILDER.defineInRange("maxViscounts", 3, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_COUNTS     = BUILDER.defineInRange("maxCounts",    2, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_MARQUISES  = BUILDER.defineInRange("maxMarquises", 2, 0, 1000);
    public static final ModConfigSpec.IntValue MAX_DUKES      = BUILDER.defineInRange("maxDukes",     1, 0, 1000);
    static {
        BUILDER.pop();
    }

    /** Returns the configured max members for the given title; a kingdom always has a single KING. */
    public static int maxFor(Title t) {
        // Exhaustive switch over Title: each cap is read from config at call time, in the range 0
        // to 1000, while KING is fixed at one.
        return switch (t) {
            case KNIGHT    -> MAX_KNIGHTS.get();
            case LORD      -> MAX_LORDS.get();
            case BARON     -> MAX_BARONS.get();
            case VISCOUNT  -> MAX_VISCOUNTS.get();
            case COUNT     -> MAX_COUNTS.get();
            case MARQUIS   -> MAX_MARQUISES.get();
            case DUKE      -> MAX_DUKES.get();
            case KING      -> 1;
        };
    }

    /**
     * Must stay last, since build only sees values already defined; a field declared after it
     * would be missing from SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
