/*
 * Three common config values are defined on one shared builder and then built into SPEC. Static
 * initializers run from top to bottom, so each define call must come before the build call at the
 * end.
 */
package com.daltario.tensura_minesura;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config of the mod (registered as COMMON in ModContent); read once at common setup.
 */
public class CommonConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue LOG_DIRT_BLOCK = BUILDER
            .comment("Whether to log the dirt block on common setup.")
            .define("logDirtBlock", true);

    public static final ModConfigSpec.ConfigValue<String> MAGIC_NUMBER_INTRODUCTION = BUILDER
            .comment("What to put before the magic number in the log.")
            .define("magicNumberIntroduction", "The magic number is... ");

    public static final ModConfigSpec.IntValue MAGIC_NUMBER = BUILDER
            .comment("A magic number.")
            .defineInRange("magicNumber", 42, 0, Integer.MAX_VALUE);

    public static final ModConfigSpec SPEC = BUILDER.build();
}
