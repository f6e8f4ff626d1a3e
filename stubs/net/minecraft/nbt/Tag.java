// Stand-in for Minecraft's Tag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class Tag {
}
