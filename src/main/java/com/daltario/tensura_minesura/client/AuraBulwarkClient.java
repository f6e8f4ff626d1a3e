package com.daltario.tensura_minesura.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Client HUD for Aura Bulwark points: an icon with the stored point count next to
 * it, drawn while the player has any points.
 */
public class AuraBulwarkClient {
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/player_hud/aura_bulwark_point.png");

    /** HUD position, in scaled GUI pixels from the top-left of the screen. */
    private static final int X = 86;
    private static final int Y = 56;
    /**
     * Last value passed to update; zero means nothing is shown.
     */
    public static float points = 0;

    public static void update(float points) {
        AuraBulwarkClient.points = points;
    }

    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aura_bulwark_points"), AuraBulwarkClient::renderHud);
    }

    private static void renderHud(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        // Zero or negative points hide the HUD.
        if (points <= 0) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) return;

        // Draws the whole 9x9 texture at 9x9 pixels.
        guiGraphics.blit(ICON, X, Y, 0.0F, 0.0F, 9, 9, 9, 9);
        // Truncated toward zero, so 2.9 shows as 2. Placed 11 px right (9 px icon plus 2 px gap),
        // opaque white with shadow.
        guiGraphics.drawString(minecraft.font, String.valueOf((int) points), X + 11, Y + 1, 0xFFFFFFFF, true);
    }
}
