// Stand-in for Minecraft's MenuProvider: only what Tensura Minesura calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes the menu a player opens, with its title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
