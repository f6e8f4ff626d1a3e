// Stand-in for Minecraft's AnvilScreen: the game's screen of its anvil menu, with its name field.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The anvil's two inputs and result above the player's inventory, and the name field: what is typed in it names
 * the result, here and, through the in-process connection (the game's rename packet), in the server's menu.
 */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        EditBox name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.translatable("container.repair"));
        name.setMaxLength(50);
        name.setResponder(this::onNameChanged);
        addRenderableWidget(name);
    }

    private void onNameChanged(String name) {
        menu.setItemName(name);
        var server = ServerLifecycleHooks.getCurrentServer();
        var serverPlayer = server == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (serverPlayer != null && serverPlayer.containerMenu instanceof AnvilMenu anvil && anvil.containerId == menu.containerId) {
            anvil.setItemName(name);
            anvil.broadcastChanges();
        }
    }
}
