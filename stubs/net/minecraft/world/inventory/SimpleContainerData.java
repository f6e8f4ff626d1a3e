// Stand-in for Minecraft's SimpleContainerData: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class SimpleContainerData {
}
