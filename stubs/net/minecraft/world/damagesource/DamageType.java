// Stand-in for Minecraft's DamageType: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
