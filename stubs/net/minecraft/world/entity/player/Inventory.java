// Stand-in for Minecraft's Inventory: only what Tensura Minesura calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
