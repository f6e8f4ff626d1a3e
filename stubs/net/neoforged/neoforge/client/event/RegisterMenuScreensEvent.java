// Stand-in for NeoForge's RegisterMenuScreensEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/** Mod-bus event collecting which screen opens for each menu type. */
public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

    /**
     * This stub bounds the screen type only by Screen; NeoForge's register also requires it to
     * implement MenuAccess of the menu type.
     */
    public <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> factory) {
        if (screens.containsKey(menuType)) throw new IllegalStateException("Duplicate screen for " + menuType);
        screens.put(menuType, factory);
        MenuScreens.register(menuType, factory);
    }

    public Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> getScreens() {
        return Collections.unmodifiableMap(screens);
    }
}
