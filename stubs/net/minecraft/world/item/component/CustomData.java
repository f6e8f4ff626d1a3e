// Stand-in for Minecraft's CustomData: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class CustomData {
}
