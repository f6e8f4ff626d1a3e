// Stand-in for Minecraft's BlockItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class BlockItem {
}
