// Stand-in for Minecraft's AgeableMob: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class AgeableMob {
}
