// Stand-in for Minecraft's DiggerItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class DiggerItem {
}
