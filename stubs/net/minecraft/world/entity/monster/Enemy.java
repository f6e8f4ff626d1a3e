// Stand-in for Minecraft's Enemy: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
