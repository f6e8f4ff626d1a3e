// Stand-in for Tensura Reincarnated's GearHandler: only what Tensura Minesura calls.
package io.github.manasmods.tensura.handler;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GearHandler {
    /** A Tsukumogami gear binds to the player holding it: its owner becomes the player (if it has none). */
    public static void updateTsukumogami(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (TensuraEnchantmentHelper.getEnchantmentLevel(player.level(), TensuraEnchantments.TSUKUMOGAMI, stack) <= 0) {
            return;
        }
        if (stack.get(TensuraDataComponents.OWNER.get()) == null) {
            stack.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        }
    }
}
