// Stand-in for Minecraft's DamageTypes: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
