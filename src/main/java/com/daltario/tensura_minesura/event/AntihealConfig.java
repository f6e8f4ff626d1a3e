/*
 * Builds the NeoForge config spec for the "antiheal" section: an on/off switch, a
 * healing-reduction fraction and two Antiheal durations in ticks, all defined on one builder in
 * the static initializer.
 */
package com.daltario.tensura_minesura.event;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Antiheal settings for this addon's two sources (Black Flame's Coating + the Antiheal relic
 * effect).
 */
public class AntihealConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.DoubleValue REDUCTION_PCT;
    public static final ModConfigSpec.IntValue BLACK_FLAME_DURATION_TICKS;
    public static final ModConfigSpec.IntValue RELIC_DURATION_TICKS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Every value is defined between push and pop so its key sits under "antiheal"; SPEC is
        // built only after all definitions.
        b.push("antiheal");
        ENABLED = b
                .comment("If false, the Antiheal effect no longer reduces healing at all (Black Flame and the",
                        "Antiheal relic still apply the effect, it just does nothing).")
                .define("enabled", true);
        // Used as the reduction: with 0.5 and an antiheal resistance of 0.4, the reduction is 0.5
        // × 0.6 = 0.3, so healing is multiplied by 0.7.
        REDUCTION_PCT = b
                .comment("Healing multiplier while Antiheal is active. 0.5 = -50% healing. Reduced further by",
                        "the target's own antiheal resistance (see the Healing Factor relic).")
                .defineInRange("reductionPct", 0.5, 0.0, 1.0);
        // The range 1 to 72000 ticks allows 0.05 seconds up to one hour; the default of 600 ticks
        // is 30 seconds.
        BLACK_FLAME_DURATION_TICKS = b
                .comment("How long Antiheal lasts from Black Flame's mastered Coating (20 ticks = 1 second).")
                .defineInRange("blackFlameDurationTicks", 600, 1, 72000);
        RELIC_DURATION_TICKS = b
                .comment("How long Antiheal lasts from the Antiheal relic effect, refreshed on every hit taken",
                        "(20 ticks = 1 second).")
                .defineInRange("relicDurationTicks", 200, 1, 72000);
        b.pop();
        SPEC = b.build();
    }
}
