// Stand-in for Minecraft's NbtUtils: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class NbtUtils {
}
