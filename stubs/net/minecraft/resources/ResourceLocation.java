// Stand-in for Minecraft's ResourceLocation: only what Tensura Minesura calls.
package net.minecraft.resources;

public class ResourceLocation {
}
