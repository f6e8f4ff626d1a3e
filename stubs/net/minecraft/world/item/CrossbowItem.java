// Stand-in for Minecraft's CrossbowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class CrossbowItem {
}
