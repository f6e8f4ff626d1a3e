// Stand-in for Minecraft's ArrowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class ArrowItem {
}
