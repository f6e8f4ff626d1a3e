// Stand-in for Minecraft's Unbreakable: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class Unbreakable {
}
