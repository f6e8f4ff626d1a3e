// Stand-in for Minecraft's TagKey: only what Tensura Minesura calls.
package net.minecraft.tags;

public class TagKey<T> {
}
