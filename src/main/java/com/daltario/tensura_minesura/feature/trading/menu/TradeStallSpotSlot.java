package com.daltario.tensura_minesura.feature.trading.menu;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A merchandise spot of the stall grid: its count is the listing's stock, so it holds up to 999. */
public class TradeStallSpotSlot extends Slot {

    private static final int MAX_STOCK = 999;

    public TradeStallSpotSlot(SimpleContainer container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public int getMaxStackSize() {
        return MAX_STOCK;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return MAX_STOCK;
    }
}
