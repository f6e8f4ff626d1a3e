/*
 * Defines a NeoForge config spec holding the tunable numbers for four armor-set bonuses, grouped
 * under three sections: antAndSpider, serpent and armorsaurus. The static block creates every
 * value and then builds the spec from the same builder, so all fields are set once the class has
 * loaded. The event handlers call get() on these values at each event rather than keeping copies.
 */
package com.daltario.tensura_minesura.enchantment.armorset;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ArmorSetEngravingsConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue PROJECTILE_DAMAGE_BOOST_PER_PIECE;
    public static final ModConfigSpec.DoubleValue ANT_CROSSBOW_DRAW_SPEED_MULT;

    public static final ModConfigSpec.DoubleValue SERPENT_POISON_CHANCE_PER_PIECE;
    public static final ModConfigSpec.IntValue SERPENT_POISON_AMPLIFIER_FULL_SET;

    public static final ModConfigSpec.DoubleValue ARMORSAURUS_STATIC_REDUCTION_PER_PIECE;
    public static final ModConfigSpec.DoubleValue ARMORSAURUS_STACKED_REDUCTION_PER_HIT;
    public static final ModConfigSpec.IntValue ARMORSAURUS_MAX_STACKS;
    public static final ModConfigSpec.IntValue ARMORSAURUS_STACK_DURATION_TICKS;
    public static final ModConfigSpec.DoubleValue ARMORSAURUS_TOTAL_REDUCTION_CAP;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push nests the keys defined after it under that section name until the matching
        // pop.
        b.push("antAndSpider");

        // Shared by the ant and spider sets: the handler multiplies damage by 1 + value × pieces,
        // so the default 0.75 with 2 pieces gives 1 + 1.5 = ×2.5.
        PROJECTILE_DAMAGE_BOOST_PER_PIECE = b
                .comment("Damage multiplier added PER PIECE worn (0.75 = +75% per piece, full 4 pieces = +300%).",
                        "Applies to crossbow damage (Ant's Power) or bow/arrow damage (Spider Shot).")
                .defineInRange("projectileDamageBoostPerPiece", 0.75, 0.0, 10.0);

        ANT_CROSSBOW_DRAW_SPEED_MULT = b
                .comment("Crossbow charge-duration multiplier while wearing any Ant Carapace piece (0.75 = -25% draw time).")
                .defineInRange("antCrossbowDrawSpeedMultiplier", 0.75, 0.1, 1.0);
        b.pop();

        b.push("serpent");
        SERPENT_POISON_CHANCE_PER_PIECE = b
                .comment("Chance to inflict Fatal Poison on melee hit, PER PIECE worn (0.25 = 25% per piece, full 4 pieces = 100%).")
                .defineInRange("poisonChancePerPiece", 0.25, 0.0, 1.0);
        // Used directly as the effect amplifier, not added to a base level; with fewer than four
        // serpent pieces the handler uses amplifier 0.
        SERPENT_POISON_AMPLIFIER_FULL_SET = b
                .comment("Extra Fatal Poison amplifier levels granted ONLY with the full 4-piece set.")
                .defineInRange("poisonAmplifierFullSet", 3, 0, 10);
        b.pop();

        b.push("armorsaurus");
        ARMORSAURUS_STATIC_REDUCTION_PER_PIECE = b
                .comment("Flat physical damage reduction PER PIECE worn (0.05 = +5% per piece, full 4 pieces = +20%).")
                .defineInRange("staticReductionPerPiece", 0.05, 0.0, 1.0);
        // The stack count includes the hit being taken, so even the first hit with the full set
        // already gets one stack of reduction.
        ARMORSAURUS_STACKED_REDUCTION_PER_HIT = b
                .comment("Extra damage reduction added per stack (full set only), one stack gained per hit taken.")
                .defineInRange("stackedReductionPerHit", 0.05, 0.0, 1.0);
        ARMORSAURUS_MAX_STACKS = b
                .comment("Maximum number of hit-stacks (full set only).")
                .defineInRange("maxStacks", 4, 0, 100);
        // Compared against the player's tickCount, but expiry is checked only every 20 ticks, so
        // stacks can last up to 19 ticks longer than this.
        ARMORSAURUS_STACK_DURATION_TICKS = b
                .comment("Ticks since the last hit before a stack falls off (20 ticks = 1 second).")
                .defineInRange("stackDurationTicks", 100, 1, 72000);
        // Caps static plus stacked reduction; with the defaults the most reachable is 4 × 0.05 + 4
        // × 0.05 = 0.4, below 0.9.
        ARMORSAURUS_TOTAL_REDUCTION_CAP = b
                .comment("Sanity cap on total physical damage reduction from this set (static + stacked combined).")
                .defineInRange("totalReductionCap", 0.90, 0.0, 1.0);
        b.pop();

        SPEC = b.build();
    }
}
