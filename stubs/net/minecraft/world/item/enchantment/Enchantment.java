// Stand-in for Minecraft's Enchantment: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
