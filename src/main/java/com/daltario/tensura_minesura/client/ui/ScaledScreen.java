/*
 * A screen base that maps between real GUI coordinates and virtual units by the single factor
 * uiScale(). render draws the background at real scale, then scales the pose and passes
 * renderScaled the mouse position divided by that factor. Each mouse handler divides the same way
 * before the standard widget dispatch, so widgets placed in virtual units are also hit-tested in
 * those units. With the default factor of 1, every conversion leaves values unchanged.
 */
package com.daltario.tensura_minesura.client.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's screens that lay out in virtual units: the background is drawn unscaled, then
 * everything else by {@link #renderScaled} under a {@link #uiScale()} transform, and mouse input reaches
 * the widgets in the same virtual units. Subclasses draw their own widgets at the end of renderScaled.
 */
public abstract class ScaledScreen extends Screen {

    protected ScaledScreen(Component title) {
        super(title);
    }

    /** Virtual-unit scale; the same in init and render. */
    protected float uiScale() {
        // An override of 2.0 draws everything twice as large and turns a mouse position of (300,
        // 200) into (150, 100).
        return 1.0F;
    }

    protected abstract void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        float s = uiScale();
        g.pose().pushPose();
        // Z stays at 1 so depth is not scaled.
        g.pose().scale(s, s, 1.0F);
        // The int cast truncates, so at scale 2 a mouse x of 301 becomes 150.
        renderScaled(g, (int) (mouseX / s), (int) (mouseY / s), partialTick);
        // The pop restores the pose for anything drawn after this screen.
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX / uiScale(), mouseY / uiScale(), button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX / uiScale(), mouseY / uiScale(), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are divided as well, so a 10-pixel drag at scale 2 moves 5 units.
        float s = uiScale();
        return super.mouseDragged(mouseX / s, mouseY / s, button, dragX / s, dragY / s);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll amounts are wheel steps, not positions, so they are passed through unscaled.
        return super.mouseScrolled(mouseX / uiScale(), mouseY / uiScale(), scrollX, scrollY);
    }

    /** A plain button drawn in the given colours. */
    protected static class ColoredButton extends Button {
        private final int fill;
        private final int border;

        ColoredButton(int x, int y, int width, int height, Component message, OnPress onPress, int fill, int border) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.fill = fill;
            this.border = border;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY();
            g.fill(x, y, x + width, y + height, border);
            // Hovering ORs 0x202020 into the fill, which lightens any channel that lacks that bit.
            // For example, gold 0xFF9C7A1C becomes 0xFFBC7A3C, and a channel that already has the
            // bit stays the same. Inactive buttons get a fixed grey fill.
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? (isHovered() ? fill | 0x00202020 : fill) : 0xFF404040);
            // (height - 8) / 2 centres an 8-pixel line of text, so a 20-high button puts the text
            // 6 pixels down.
            g.drawCenteredString(net.minecraft.client.Minecraft.getInstance().font, getMessage(),
                    x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    protected static class GreenButton extends ColoredButton {
        public GreenButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            // Dark border around a green fill.
            super(x, y, width, height, message, onPress, 0xFF2E7D32, 0xFF1B5E20);
        }
    }

    protected static class GoldButton extends ColoredButton {
        public GoldButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            // Dark border around a gold fill.
            super(x, y, width, height, message, onPress, 0xFF9C7A1C, 0xFF6B5212);
        }
    }
}
