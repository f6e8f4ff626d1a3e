/*
 * Builds the NeoForge config spec for the "SolarSynthesis" section, with a per-second regen
 * fraction and the leaf count needed to unlock the skill.
 */
package com.daltario.tensura_minesura.ability.skill.common.solarsynthesis;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config for Solar Synthesis.
 */
public class SolarSynthesisConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue REGEN_PERCENT_PER_SECOND;
    public static final ModConfigSpec.IntValue UNLOCK_LEAF_COUNT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("SolarSynthesis");
        // The value is a fraction, not a percent. For example, a max of 10000 magicules times
        // 0.002 gives 20 magicules per second.
        REGEN_PERCENT_PER_SECOND = builder.comment(
                "Fraction of max magicule regenerated per second while active (0.002 = 0.2%/s).",
                "Nerfed down from the original 0.005 (0.5%/s) -- unconditional, no-downside regen was too strong.")
                .defineInRange("regenPercentPerSecond", 0.002, 0.0, 1.0);
        // The minimum of 1 means at least one leaf break is always needed.
        UNLOCK_LEAF_COUNT = builder.comment(
                "Number of leaf blocks that must be broken (under the unlock conditions) to unlock the skill.")
                .defineInRange("unlockLeafCount", 2020, 1, Integer.MAX_VALUE);
        // The section is popped before build so that both values stay inside it.
        builder.pop();
        SPEC = builder.build();
    }
}
