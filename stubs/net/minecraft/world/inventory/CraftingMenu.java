// Stand-in for Minecraft's CraftingMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class CraftingMenu {
}
