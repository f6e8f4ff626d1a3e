package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.item.ultimate.IUltimateWeapon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * Ultimate weapons can't be stashed: when a container closes, any ultimate weapon left in
 * the container's own slots goes back into the player's inventory.
 */
public class UltimateWeaponHandler {

    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AbstractContainerMenu menu = event.getContainer();
        if (menu == player.inventoryMenu) return;
        boolean changed = false;
        for (Slot slot : menu.slots) {
            if (slot.container == player.getInventory()) continue;
            ItemStack s = slot.getItem();
            if (!s.isEmpty() && s.getItem() instanceof IUltimateWeapon) {
                slot.set(ItemStack.EMPTY);
                if (!player.getInventory().add(s)) player.drop(s, false);
                changed = true;
            }
        }
        if (changed) menu.broadcastChanges();
    }
}
