// Stand-in for Minecraft's GrindstoneScreen: the game's screen of its grindstone menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.GrindstoneMenu;

/** The grindstone's two inputs and result above the player's inventory. */
public class GrindstoneScreen extends AbstractContainerScreen<GrindstoneMenu> {
    public GrindstoneScreen(GrindstoneMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
