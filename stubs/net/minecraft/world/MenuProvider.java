// Stand-in for Minecraft's MenuProvider: only what Tensura Minesura calls.
package net.minecraft.world;

public interface MenuProvider {
}
