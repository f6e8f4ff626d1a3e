// Stand-in for Minecraft's ChestMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class ChestMenu {
}
