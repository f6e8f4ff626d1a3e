// Stand-in for Minecraft's SimpleContainer: only what Tensura Minesura calls.
package net.minecraft.world;

public class SimpleContainer {
}
