// Stand-in for Minecraft's CompoundTag: only what Tensura Minesura calls.
package net.minecraft.nbt;

public class CompoundTag {
}
