// Stand-in for Minecraft's Creeper: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

public class Creeper {
}
