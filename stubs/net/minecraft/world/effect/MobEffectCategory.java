// Stand-in for Minecraft's MobEffectCategory: only what Tensura Minesura calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL;
}
