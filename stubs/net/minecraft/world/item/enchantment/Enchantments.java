// Stand-in for Minecraft's Enchantments: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
