// Stand-in for Minecraft's NbtOps: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class NbtOps {
}
