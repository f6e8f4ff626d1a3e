/*
 * Registers a GUI layer above all others. While the local player has Unshed Fury and the HUD is
 * not hidden, it tints the whole screen and draws a 4-pixel border around it.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Client HUD for Wonder Born's Fury: a red veil over the screen while Unshed Fury lasts. */
public class FuryOverlayClient {
    /**
     * These are ARGB colours: the veil has alpha 0x40, about a quarter opaque, and the border has
     * 0x80, about half opaque.
     */
    private static final int VEIL = 0x40B00000;
    private static final int EDGE = 0x80FF2020;

    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "unshed_fury"), FuryOverlayClient::renderHud);
    }

    private static void renderHud(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn with no player, with a hidden GUI, or without the effect.
        if (minecraft.player == null || minecraft.options.hideGui || !minecraft.player.hasEffect(ModEffects.UNSHED_FURY)) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        g.fill(0, 0, w, h, VEIL);
        // The four strips are top, bottom, left and right. Where they overlap at the corners, the
        // colour is blended twice and looks darker.
        g.fill(0, 0, w, 4, EDGE);
        g.fill(0, h - 4, w, h, EDGE);
        g.fill(0, 0, 4, h, EDGE);
        g.fill(w - 4, 0, w, h, EDGE);
    }
}
