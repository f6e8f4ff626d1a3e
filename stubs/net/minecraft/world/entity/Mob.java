// Stand-in for Minecraft's Mob: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class Mob {
}
