// Stand-in for Minecraft's AnvilScreen: the game's screen of its anvil menu (no name box).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

/** The anvil's two inputs and result above the player's inventory. */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
