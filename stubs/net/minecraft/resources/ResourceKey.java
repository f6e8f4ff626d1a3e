// Stand-in for Minecraft's ResourceKey: only what Tensura Minesura calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
