// Stand-in for Minecraft's CreativeModeTab: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class CreativeModeTab {
}
