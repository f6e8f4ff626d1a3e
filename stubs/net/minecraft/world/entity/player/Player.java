// Stand-in for Minecraft's Player: only what Tensura Minesura calls.
package net.minecraft.world.entity.player;

public class Player {
}
