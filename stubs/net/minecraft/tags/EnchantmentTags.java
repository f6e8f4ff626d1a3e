// Stand-in for Minecraft's EnchantmentTags: only what Tensura Minesura calls.
package net.minecraft.tags;

public class EnchantmentTags {
}
