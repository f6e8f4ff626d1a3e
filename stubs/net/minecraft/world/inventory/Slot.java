// Stand-in for Minecraft's Slot: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class Slot {
}
