/*
 * Builds a config spec with one setting, legendaryChance under the specialTiers section, which
 * defaults to 0.01 and is limited to 0.0–1.0.
 */
package com.daltario.tensura_minesura.feature.relic;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Config for the relic special-tier roll rates. */
public class RelicRarityConfig {
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("specialTiers");
        LEGENDARY_CHANCE = b.comment(
                "Chance for EACH of a relic's 1-3 rolled slots to become Legendary instead of its normal",
                "Common/Rare/Epic roll, drawing from LegendaryRelicPool instead of the slot's category pool.")
                .defineInRange("legendaryChance", 0.01, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    /**
     * This field is assigned in the static block above it, and Java allows that before its
     * declaration; adding an initializer here would assign a final field twice and fail to
     * compile.
     */
    public static final ModConfigSpec.DoubleValue LEGENDARY_CHANCE;
}
