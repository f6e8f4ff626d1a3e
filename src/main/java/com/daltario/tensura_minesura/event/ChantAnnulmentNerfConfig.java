package com.daltario.tensura_minesura.event;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings for the Chant Annulment nerf:
 *
 * <ul>
 *   <li>{@code CHANT_SPEED} goes up by {@link #CHANT_SPEED_BONUS} while the skill is toggled.</li>
 *   <li>Spells cast while Chant Annulment is toggled get their cost multiplied by
 *       {@link #MAGICULE_COST_MULTIPLIER}.</li>
 * </ul>
 */
public class ChantAnnulmentNerfConfig {
    /**
     * Built once in the static block below, after every value has been defined.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.DoubleValue CHANT_SPEED_BONUS;
    public static final ModConfigSpec.DoubleValue MAGICULE_COST_MULTIPLIER;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Every key below sits under the {@code chantAnnulmentNerf} section until the pop.
        b.push("chantAnnulmentNerf");
        ENABLED = b
                .comment("If false, Chant Annulment reverts to the base mod's original behaviour (instant cast,",
                        "no extra magicule cost) and every setting below is ignored.")
                .define("enabled", true);
        // At 0.0 the skill adds no chant speed.
        CHANT_SPEED_BONUS = b
                .comment("CHANT_SPEED attribute bonus (ADD_VALUE) while Chant Annulment is toggled.",
                        "1.0 = +100% chant speed = 50% cast time (same magnitude as Equivalence's Truth's Toll).",
                        "Stacks additively with every other chant-speed source through the normal cast-time formula.")
                .defineInRange("chantSpeedBonus", 1.0, 0.0, 100.0);
        // The minimum of 1.0 means the multiplier can never make spells cheaper than normal.
        MAGICULE_COST_MULTIPLIER = b
                .comment("Magicule/aura cost multiplier applied to spells cast while Chant Annulment is toggled.",
                        "1.2 = +20% cost.")
                .defineInRange("magiculeCostMultiplier", 1.2, 1.0, 100.0);
        b.pop();
        SPEC = b.build();
    }
}
