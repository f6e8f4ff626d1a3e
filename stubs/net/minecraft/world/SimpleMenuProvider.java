// Stand-in for Minecraft's SimpleMenuProvider: only what Tensura Minesura calls.
package net.minecraft.world;

public class SimpleMenuProvider {
}
