package com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.client;

import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Small client HUD bar: green->yellow->red fill, pulsing red when winded-locked. Visibility is
 * driven by state cached from the server payload.
 */
@OnlyIn(Dist.CLIENT)
public final class FlightExhaustionHud {

    private FlightExhaustionHud() {}

    /**
     * Written by update() and read by render(); volatile so each value written on another thread
     * becomes visible to the render thread.
     */
    private static volatile float fraction = 0.0f;
    private static volatile boolean locked = false;
    private static volatile long lastUpdate = 0L;

    public static void update(FlightExhaustionPayload payload) {
        // Clamped to 0..1 so the fill never grows past the inner width or goes negative.
        fraction = Mth.clamp(payload.fraction(), 0f, 1f);
        locked = payload.locked();
        // Stamped on every payload; render hides the bar once 1500 ms pass without one.
        lastUpdate = System.currentTimeMillis();
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;
        // Hide when empty (and not winded) or when no state has streamed recently.
        if ((fraction <= 0.0f && !locked) || System.currentTimeMillis() - lastUpdate > 1500) return;

        int w = 100, h = 8;
        int x = (g.guiWidth() - w) / 2;
        int y = 8;

        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xC0000000);
        g.fill(x, y, x + w, y + h, 0xFF202020);
        // Two pixels narrower than the bar, leaving a one-pixel dark border on each side.
        int inner = w - 2;
        // For example, 98 * 0.5 gives a 49 px fill.
        int fillW = Math.max(0, Math.round(inner * fraction));
        int color = locked ? lockedColor() : gradient(fraction);
        if (fillW > 0) g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, color);
        // A translucent one-pixel highlight along the top edge of the fill.
        if (fillW > 0) g.fill(x + 1, y + 1, x + 1 + fillW, y + 2, 0x40FFFFFF);

        String label = locked ? "§cWinded — can't fly" : "§7Flight";
        g.drawCenteredString(mc.font, label, x + w / 2, y + h + 2, 0xFFFFFF);
    }

    /** Green → yellow → red across the two halves of the fill. */
    private static int gradient(float f) {
        int r, gg;
        // For example, f = 0.25 gives t = 0.5, so red is 0xAA while green stays 0xFF. Blue is
        // always 0x33.
        if (f < 0.5f) { // green → yellow
            float t = f / 0.5f;
            r = (int) Mth.lerp(t, 0x55, 0xFF);
            gg = 0xFF;
        } else { // yellow → red
            float t = (f - 0.5f) / 0.5f;
            r = 0xFF;
            gg = (int) Mth.lerp(t, 0xFF, 0x55);
        }
        return 0xFF000000 | (r << 16) | (gg << 8) | 0x33;
    }

    private static int lockedColor() {
        // Gentle pulse between dark and bright red.
        float pulse = (Mth.sin(System.currentTimeMillis() / 180.0f) + 1f) / 2f;
        // The pulse is in 0..1 and repeats about every 1131 ms (2π * 180). Green and blue move
        // together between 0x20 and 0x60, and red stays at 0xFF.
        int g = (int) Mth.lerp(pulse, 0x20, 0x60);
        return 0xFF000000 | (0xFF << 16) | (g << 8) | g;
    }
}
