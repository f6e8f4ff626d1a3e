// Stand-in for NeoForge's ConfigurationScreen: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

/** NeoForge's generic config screen of a mod; closing returns to the screen it was opened from. */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    public ModContainer getMod() {
        return mod;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
