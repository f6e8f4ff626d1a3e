// Stand-in for Minecraft's InventoryMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
