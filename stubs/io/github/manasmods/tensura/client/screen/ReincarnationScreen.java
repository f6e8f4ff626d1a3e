// Stand-in for Tensura Reincarnated's ReincarnationScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.tensura.menu.ReincarnationMenu;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The screen of the reincarnation menu. */
public class ReincarnationScreen extends AbstractContainerScreen<ReincarnationMenu> {
    public ReincarnationScreen(ReincarnationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
