// Stand-in for Minecraft's AbstractContainerMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
