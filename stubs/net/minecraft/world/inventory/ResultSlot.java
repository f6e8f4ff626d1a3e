// Stand-in for Minecraft's ResultSlot: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class ResultSlot {
}
