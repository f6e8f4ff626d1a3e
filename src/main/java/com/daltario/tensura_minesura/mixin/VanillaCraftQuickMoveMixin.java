package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.SmithingBenchInfusionEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hook pra shift-click no crafting vanilla (CraftingMenu 3x3 e
 * InventoryMenu 2x2). Um único mixin lista as duas classes; o slot de
 * resultado é detectado por ser um {@code ResultSlot}.
 */
@Mixin({CraftingMenu.class, InventoryMenu.class})
public class VanillaCraftQuickMoveMixin {

    // Remapped, unlike the Tensura hooks, because quickMoveStack is a vanilla method. HEAD reads
    // the output before it is moved out.
    @Inject(method = "quickMoveStack", at = @At("HEAD"))
    private void weaver$onQuickMove(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // Cast through Object because this mixin class does not itself extend the menus.
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        Slot slot = menu.getSlot(index);
        // The output is recognised by type, so one check serves both the 3x3 and 2x2 grids.
        if (slot instanceof ResultSlot && slot.hasItem()) {
            SmithingBenchInfusionEvents.onCraft(player, slot.getItem());
        }
    }
}
