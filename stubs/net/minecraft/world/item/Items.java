// Stand-in for Minecraft's Items: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class Items {
}
