// Stand-in for NeoForge's IConfigScreenFactory: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Extension point: makes a mod's config screen from the mods list. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
