package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import net.minecraft.world.level.GameRules;

/**
 * Game rules for the mpreg feature.
 */
public final class MpregGameRules {
    private MpregGameRules() {}

    /** Register all mpreg game rules. */
    public static void register() {
        // Must run before REQUIRE_CONSENT is read; the key stays null until then.
        REQUIRE_CONSENT =
                GameRules.register("mpreggRequireConsent", GameRules.Category.PLAYER,
                        GameRules.BooleanValue.create(false));
    }

    /**
     * Whether impregnation requires the target's consent. Defaults to {@code false}.
     */
    public static GameRules.Key<GameRules.BooleanValue> REQUIRE_CONSENT;
}
