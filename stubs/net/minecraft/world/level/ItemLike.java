// Stand-in for Minecraft's ItemLike: only what Tensura Minesura calls.
package net.minecraft.world.level;

public interface ItemLike {
}
