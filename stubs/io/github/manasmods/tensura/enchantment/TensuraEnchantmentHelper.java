// Stand-in for Tensura Reincarnated's TensuraEnchantmentHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.enchantment;

public class TensuraEnchantmentHelper {
}
