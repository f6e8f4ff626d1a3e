// Stand-in for Tensura Reincarnated's TensuraGameRules: only what Tensura Minesura calls.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    /** Most magicule (MP) one kill can give. */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_MP_GAIN =
            GameRules.register("tensuraMaxMpGain", GameRules.Category.MISC, GameRules.IntegerValue.create(100000));
    /** Most aura (AP) one kill can give. */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_AP_GAIN =
            GameRules.register("tensuraMaxApGain", GameRules.Category.MISC, GameRules.IntegerValue.create(100000));

    private TensuraGameRules() {
    }
}
