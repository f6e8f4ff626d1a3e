// Stand-in for Minecraft's Enemy: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
