// Stand-in for Minecraft's ListTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class ListTag {
}
