// Stand-in for Minecraft's ContainerLevelAccess: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
