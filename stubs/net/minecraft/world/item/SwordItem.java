// Stand-in for Minecraft's SwordItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class SwordItem {
}
