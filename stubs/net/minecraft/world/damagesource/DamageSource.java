// Stand-in for Minecraft's DamageSource: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
