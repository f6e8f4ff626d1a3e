// Stand-in for Minecraft's Container: only what Tensura Minesura calls.
package net.minecraft.world;

public interface Container {
}
