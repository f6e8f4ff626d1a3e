package com.daltario.tensura_minesura.feature.faction.menu;

import com.daltario.tensura_minesura.feature.faction.VaultContainer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Proxy que envolve os containers de aba e delega toda chamada (getItem/setItem/...) para a aba ativa
 * (campo {@code active}). Assim o menu aponta para UM container só,
 * enquanto a troca de aba é feita trocando {@code active}.
 */
public class VaultTabProxyContainer implements Container {

    private final VaultContainer[] tabs;

    /**
     * Must stay within 0..tabs.length-1 because cur() indexes the array directly and throws
     * otherwise. Changing it sends every later call to another tab.
     */
    public int active = 0;

    public VaultTabProxyContainer(VaultContainer[] tabs) {
        this.tabs = tabs;
    }

    /** O container da aba atualmente ativa. */
    private VaultContainer cur() {
        return tabs[active];
    }

    @Override
    public int getContainerSize() {
        // Fixed at 9 columns × 6 rows whatever the active tab holds, so slot indices from the menu
        // run from 0 to 53.
        return 9 * 6; // 54
    }

    @Override
    public boolean isEmpty() {
        return cur().isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return cur().getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return cur().removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return cur().removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        cur().setItem(slot, stack);
    }

    @Override
    public void setChanged() {
        // Marks only the active tab as changed.
        cur().setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        cur().clearContent();
    }

    public int getMaxStackSize() {
        return cur().getMaxStackSize();
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return cur().canPlaceItem(slot, stack);
    }

}
