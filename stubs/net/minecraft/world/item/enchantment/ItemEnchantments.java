// Stand-in for Minecraft's ItemEnchantments: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

public class ItemEnchantments {
    public static class Mutable {
    }
}
