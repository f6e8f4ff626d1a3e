/*
 * A menu slot whose stack limit comes from a supplier read on every query, so the cap can change
 * while the menu is open.
 */
package com.daltario.tensura_minesura.feature.faction.menu;

import java.util.function.IntSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * {@link Slot} cuja capacidade máxima vem de um {@link IntSupplier}, para qualquer item.
 */
public class VaultSlot extends Slot {

    private final IntSupplier maxStack;

    public VaultSlot(Container container, int index, int x, int y, IntSupplier maxStack) {
        super(container, index, x, y);
        this.maxStack = maxStack;
    }

    @Override
    public int getMaxStackSize() {
        return maxStack.getAsInt();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The stack argument is ignored, so every item gets the same supplied limit.
        return maxStack.getAsInt();
    }
}
