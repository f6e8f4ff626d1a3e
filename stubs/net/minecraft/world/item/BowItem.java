// Stand-in for Minecraft's BowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class BowItem {
}
