// Stand-in for Minecraft's ItemStack: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class ItemStack {
}
