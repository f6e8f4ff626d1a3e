// Stand-in for Tensura Reincarnated's TensuraEnchantments: only what Tensura Minesura calls.
package io.github.manasmods.tensura.enchantment;

public class TensuraEnchantments {
}
