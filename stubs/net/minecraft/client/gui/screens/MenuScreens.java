// Stand-in for Minecraft's MenuScreens: only what Tensura Minesura calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen opens for each menu type (the game's chest, anvil and grindstone screens, then RegisterMenuScreensEvent). */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // The game's own screens for its chest, anvil and grindstone menus.
        register(MenuType.GENERIC_9x1, (ScreenConstructor<ChestMenu, ContainerScreen>) ContainerScreen::new);
        register(MenuType.GENERIC_9x3, (ScreenConstructor<ChestMenu, ContainerScreen>) ContainerScreen::new);
        register(MenuType.GENERIC_9x6, (ScreenConstructor<ChestMenu, ContainerScreen>) ContainerScreen::new);
        register(MenuType.ANVIL, (ScreenConstructor<AnvilMenu, AnvilScreen>) AnvilScreen::new);
        register(MenuType.GRINDSTONE, (ScreenConstructor<GrindstoneMenu, GrindstoneScreen>) GrindstoneScreen::new);
    }

    /** Makes the screen for an open menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static void register(MenuType<?> type, ScreenConstructor<?, ?> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * The client opens a menu the server opened: its menu is made from the type (and extra data), becomes the
     * local player's container menu, receives the server menu's contents (synced) and its registered screen opens.
     * Returns the client menu (null: no screen).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerMenu create(MenuType<?> type, Minecraft mc, int containerId, Component title,
                                               RegistryFriendlyByteBuf extraData, java.util.function.Consumer<AbstractContainerMenu> synced) {
        ScreenConstructor constructor = SCREENS.get(type);
        // Gives null without logging anything when the type has no screen, unlike Minecraft, which
        // logs a warning.
        if (constructor == null || mc.player == null) return null;
        AbstractContainerMenu menu = type.create(containerId, mc.player.getInventory(), extraData);
        mc.player.containerMenu = menu;
        synced.accept(menu);
        mc.setScreen(constructor.create(menu, mc.player.getInventory(), title));
        return menu;
    }
}
