// Stand-in for Minecraft's GuiGraphics: only what Tensura Minesura calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Headless GUI drawing: shapes are dropped, the text it is asked to draw is kept in order (tooltips
 * too, prefixed with "[tooltip] "), and so is where each text and texture lands on the screen.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private final List<String> drawnAt = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Every text drawn so far, in order. */
    public List<String> getDrawnText() {
        return Collections.unmodifiableList(drawnText);
    }

    /** Every text and texture drawn so far, in order, with the screen position it lands on: "text: s @ x y", "image: texture @ x y (w x h)". */
    public List<String> getDrawnAt() {
        return Collections.unmodifiableList(drawnAt);
    }

    private void text(String text, int x, int y) {
        drawnText.add(text);
        drawnAt.add("text: " + text + " @ " + at(x, y));
    }

    /** x y through the pose (translations and scales), as screen coordinates. */
    private String at(int x, int y) {
        org.joml.Vector3f p = pose.last().pose().transformPosition(x, y, 0, new org.joml.Vector3f());
        return Math.round(p.x) + " " + Math.round(p.y);
    }

    private void image(ResourceLocation texture, int x, int y, int width, int height) {
        drawnAt.add("image: " + texture + " @ " + at(x, y) + " (" + width + "x" + height + ")");
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        text(text, x, y);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        text("[tooltip] " + text.getString(), x, y);
    }

    public void renderTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) text("[tooltip] " + line.getString(), x, y);
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        text("[tooltip] " + stack.getHoverName().getString(), x, y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        image(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void setColor(float r, float g, float b, float a) {
    }
}
