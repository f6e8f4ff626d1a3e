// Stand-in for Minecraft's ContainerData: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public interface ContainerData {
}
