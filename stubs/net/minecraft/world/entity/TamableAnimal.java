// Stand-in for Minecraft's TamableAnimal: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class TamableAnimal {
}
