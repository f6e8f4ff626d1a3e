// Stand-in for Minecraft's MinecartTNT: only what Tensura Minesura calls.
package net.minecraft.world.entity.vehicle;

public class MinecartTNT {
}
