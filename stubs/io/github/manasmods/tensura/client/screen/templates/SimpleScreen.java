// Stand-in for Tensura Reincarnated's SimpleScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A Tensura menu panel of imageWidth x imageHeight centred on the screen. The panel geometry of the last
 * opened menu is kept in the static fields; the background draws the widgets.
 */
public class SimpleScreen extends Screen {
    protected static int guiLeft;
    protected static int guiTop;
    /** The panel width. */
    protected static int guiRight;

    protected final int imageWidth;
    protected final int imageHeight;

    public SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        super.init();
        guiLeft = (this.width - imageWidth) / 2;
        guiTop = (this.height - imageHeight) / 2;
        guiRight = imageWidth;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWidgets(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws every widget of the screen. */
    public void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
