/*
 * Reports a Smithing Bench result to the infusion events when the player shift-clicks it, by
 * reading the clicked slot before quickMoveStack moves anything.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.SmithingBenchInfusionEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hook pra shift-click no slot de resultado do Smithing Bench, via
 * {@code quickMoveStack} da {@code SmithingBenchMenu}.
 */
@Mixin(targets = "io.github.manasmods.tensura.menu.SmithingBenchMenu", remap = false)
public abstract class SmithingBenchQuickMoveMixin extends AbstractContainerMenu {

    /**
     * The menu's own result slot, compared by identity to tell a result click apart from the
     * inventory slots.
     */
    @Shadow(remap = false) private Slot resultSlot;

    /**
     * Never called: the mixin is merged into the target class, and this constructor exists only to
     * satisfy the extended AbstractContainerMenu.
     */
    protected SmithingBenchQuickMoveMixin() { super(null, 0); }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), remap = false)
    private void weaver$onQuickMove(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        var slot = this.slots.get(index);
        // Read at HEAD, while the result slot still holds the stack; an empty result slot reports
        // nothing.
        if (slot == resultSlot && slot.hasItem()) {
            SmithingBenchInfusionEvents.onCraft(player, slot.getItem());
        }
    }
}
