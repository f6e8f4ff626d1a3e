// Stand-in for Minecraft's BuiltInRegistries: only what Tensura Minesura calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
