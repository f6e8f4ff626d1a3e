// Stand-in for Minecraft's DoubleTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class DoubleTag {
}
