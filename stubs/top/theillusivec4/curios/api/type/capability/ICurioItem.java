// Stand-in for Curios' ICurioItem: only what Tensura Minesura calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

/** What an item does as a curio; by default nothing. */
public interface ICurioItem {
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    default void curioTick(SlotContext slotContext, ItemStack stack) {
    }
}
