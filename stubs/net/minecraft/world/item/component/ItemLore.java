// Stand-in for Minecraft's ItemLore: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class ItemLore {
}
