// Stand-in for Minecraft's MapColor: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

public class MapColor {
}
