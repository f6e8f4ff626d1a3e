// Stand-in for Minecraft's MenuType: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

public class MenuType {
}
