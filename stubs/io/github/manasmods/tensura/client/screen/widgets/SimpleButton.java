// Stand-in for Tensura Reincarnated's SimpleButton: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A button with an optional texture, a text and a hover text. */
public class SimpleButton extends Button {
    protected final ResourceLocation texture;
    protected Component text;
    protected Component tooltip;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, Component text,
                        Component tooltip, OnPress onPress) {
        super(x, y, width, height, text == null ? Component.empty() : text, onPress, DEFAULT_NARRATION);
        this.texture = texture;
        this.text = text;
        this.tooltip = tooltip;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public Component getText() {
        return text;
    }

    public Component getTooltipText() {
        return tooltip;
    }

    public void setTooltip(Component tooltip) {
        this.tooltip = tooltip;
    }
}
