/*
 * Builds the NeoForge config spec for Solar Synthesis once, at class load, with both values under
 * a SolarSynthesis section; pop comes before build so the section is closed.
 */
package com.daltario.tensura_minesura.skill.common.solarsynthesis;

import net.neoforged.neoforge.common.ModConfigSpec;

public class SolarSynthesisConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue REGEN_PERCENT_PER_SECOND;
    public static final ModConfigSpec.IntValue UNLOCK_LEAF_COUNT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("SolarSynthesis");

        // SolarSynthesisEvents reads this on each regen pulse; the upper bound of 1.0 would refill
        // the whole pool in one pulse.
        REGEN_PERCENT_PER_SECOND = builder.comment("Fraction of max magicule regenerated per second while active (0.005 = 0.5%/s).")
                .defineInRange("regenPercentPerSecond", 0.005D, 0.0D, 1.0D);

        UNLOCK_LEAF_COUNT = builder.comment("Number of leaf blocks that must be broken (under the unlock conditions) to unlock the skill.")
                .defineInRange("unlockLeafCount", 2020, 1, Integer.MAX_VALUE);

        builder.pop();
        SPEC = builder.build();
    }
}
