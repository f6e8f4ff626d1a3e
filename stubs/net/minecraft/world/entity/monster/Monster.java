// Stand-in for Minecraft's Monster: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

public class Monster {
}
