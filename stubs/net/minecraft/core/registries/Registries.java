// Stand-in for Minecraft's Registries: only what Tensura Minesura calls.
package net.minecraft.core.registries;

public class Registries {
}
