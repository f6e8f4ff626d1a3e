// Stand-in for Minecraft's MobEffect: only what Tensura Minesura calls.
package net.minecraft.world.effect;

public class MobEffect {
}
