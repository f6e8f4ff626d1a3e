// Stand-in for Tensura Reincarnated's OverlayHandler: only what Tensura Minesura calls.
package io.github.manasmods.tensura.handler.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Tensura's HUD: the analysis panel shows the name of the entity being analysed once it has faded in. */
public class OverlayHandler {
    private static final ResourceLocation ENTITY_ANALYSIS = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/analysis/entity_analysis.png");
    private static GuiGraphics graphics;
    private static Font font;
    private static float analysisOpacity;

    /** Draws the analysis panel for the entity into the graphics, at the given fade-in opacity. */
    public static void renderAnalysis(GuiGraphics into, LivingEntity analysed, float opacity) {
        graphics = into;
        font = Minecraft.getInstance().font;
        analysisOpacity = opacity;
        renderEntityAnalysis(analysed);
    }

    private static void renderEntityAnalysis(LivingEntity living) {
        renderWithFlipping(ENTITY_ANALYSIS, 0, 0, 95, 156, analysisOpacity, isLeftSide(3));
        if (analysisOpacity > 0.5F) {
            graphics.drawString(font, living.getDisplayName(), 8, 60, 0xFFFFFFFF, true);
        }
    }

    /** Whether the HUD element in that slot sits on the left (Tensura's HUD config: all on the right by default). */
    public static boolean isLeftSide(int slot) {
        return false;
    }

    private static void renderWithFlipping(ResourceLocation texture, float x, float y, int renderWidth, int renderHeight,
                                           float opacity, boolean shouldFlip) {
        graphics.blit(texture, (int) x, (int) y, 0.0F, 0.0F, renderWidth, renderHeight, renderWidth, renderHeight);
    }
}
