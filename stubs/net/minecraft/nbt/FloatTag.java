// Stand-in for Minecraft's FloatTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class FloatTag {
}
