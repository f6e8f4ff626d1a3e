/*
 * Builds a config spec with one WeaponExistence section holding the four double values that
 * WeaponExistenceCommand writes onto a weapon. SPEC must be registered and loaded before the
 * values are read.
 */
package com.daltario.tensura_minesura.core;

import net.neoforged.neoforge.common.ModConfigSpec;

public class WeaponExistenceConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue EP;
    public static final ModConfigSpec.DoubleValue EP_GAIN;
    public static final ModConfigSpec.DoubleValue EP_DURABILITY;
    public static final ModConfigSpec.DoubleValue MAX_EP;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // push opens the section and the matching pop closes it, so all four keys sit under
        // WeaponExistence.
        b.push("WeaponExistence");

        EP = b.comment("Starting tensura:existence_point value granted to the target weapon.")
              .defineInRange("ep", 5000.0, 0.0, Double.MAX_VALUE);

        // Capped to the range 0 to 1, with a default of 0.03.
        EP_GAIN = b.comment("tensura:existence_gain value (growth rate per use).")
                   .defineInRange("epGain", 0.03, 0.0, 1.0);

        EP_DURABILITY = b.comment("tensura:existence_durability value.")
                         .defineInRange("epDurability", 5000.0, 0.0, Double.MAX_VALUE);

        MAX_EP = b.comment("tensura:max_existence_point value (growth ceiling).")
                  .defineInRange("maxEp", 2.0e7, 0.0, Double.MAX_VALUE);

        b.pop();
        SPEC = b.build();
    }
}
