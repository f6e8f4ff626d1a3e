// Stand-in for Minecraft's EnchantmentHelper: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
