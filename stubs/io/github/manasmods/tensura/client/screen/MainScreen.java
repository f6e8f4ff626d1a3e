// Stand-in for Tensura Reincarnated's MainScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import net.minecraft.network.chat.Component;

/** Tensura's main menu panel (256 x 163); others add their widgets to it when it opens. */
public class MainScreen extends SimpleScreen {
    public MainScreen() {
        super(Component.translatable("tensura.screen.main"), 256, 163);
    }
}
