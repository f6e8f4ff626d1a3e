// Stand-in for Minecraft's MobEffects: only what Tensura Minesura calls.
package net.minecraft.world.effect;

public class MobEffects {
}
