// Stand-in for Minecraft's StringTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class StringTag {
}
