// Stand-in for Minecraft's MobEffectInstance: only what Tensura Minesura calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
