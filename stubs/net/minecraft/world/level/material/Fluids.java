// Stand-in for Minecraft's Fluids: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

public class Fluids {
}
