/*
 * Client-side handling of the True Name feature: a server-driven eligibility flag decides whether
 * a clickable icon is added to the Tensura main screen, and clicking that icon sends a start
 * payload to the server. update stores the flag and re-initialises an open MainScreen so the
 * screen-init listener re-evaluates it; that listener exists only after register has been called
 * once. setMusic keeps at most one music instance alive, and openScreen swaps in the name-entry
 * screen.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.network.TrueNameStartPayload;

import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side True Name state. Listens to MainScreen init to add the
 * "Reveal True Name" icon beside the panel, and manages the looping
 * boss music.
 */
public class TrueNameClient {
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/gui/main/true_name_awaken.png");
    /**
     * Size of the main screen's centred panel; the button is positioned relative to the panel's
     * top-left corner rather than the screen edge.
     */
    private static final int PANEL_W = 256;
    private static final int PANEL_H = 163;
    private static final int SIZE = 36;
    private static final int OFFSET_X = -50;
    private static final int OFFSET_Y = 71;

    /**
     * Read on every MainScreen init, so a change only shows once the screen is initialised again,
     * which update triggers.
     */
    public static boolean eligible = false;

    /**
     * Non-null exactly while music started here is considered playing; it stops a second instance
     * from being started on repeated play calls.
     */
    private static BossMusicInstance music;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(TrueNameClient::onScreenInit);
    }

    /** Stores the latest eligibility and rebuilds an open MainScreen so the button appears or disappears. */
    public static void update(boolean eligible) {
        TrueNameClient.eligible = eligible;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof MainScreen) {
            // resize re-runs the screen's init, which fires ScreenEvent.Init.Post again so
            // onScreenInit adds or omits the button for the new flag.
            mc.screen.resize(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        }
    }

    public static void openScreen() {
        Minecraft.getInstance().setScreen(new TrueNameScreen());
    }

    public static void setMusic(boolean play) {
        Minecraft mc = Minecraft.getInstance();
        if (play) {
            if (music == null) {
                music = new BossMusicInstance();
                mc.getSoundManager().play(music);
            }
        } else if (music != null) {
            mc.getSoundManager().stop(music);
            // Clearing the reference lets the next play call create and start a fresh instance.
            music = null;
        }
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MainScreen screen) || !eligible) return;

        // Example: on a 480x270 scaled screen, guiLeft = (480-256)/2 = 112 and guiTop =
        // (270-163)/2 = 53, so the button sits at (62, 124), 50 pixels left of the panel.
        int guiLeft = (screen.width - PANEL_W) / 2;
        int guiTop = (screen.height - PANEL_H) / 2;

        SpriteButton button = new SpriteButton(guiLeft + OFFSET_X, guiTop + OFFSET_Y);
        button.setTooltip(Tooltip.create(Component.literal("Reveal True Name").withStyle(ChatFormatting.RED)));
        event.addListener(button);
    }

    private static class SpriteButton extends Button {
        SpriteButton(int x, int y) {
            // No label; a click only sends the shared start payload, and the server decides what
            // happens next.
            super(x, y, SIZE, SIZE, Component.empty(),
                    b -> PacketDistributor.sendToServer(TrueNameStartPayload.INSTANCE), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Scales the full 128x128 texture into the 36x36 button; hover and focus do not change
            // the drawing.
            graphics.blit(ICON, this.getX(), this.getY(), SIZE, SIZE, 0.0F, 0.0F, 128, 128, 128, 128);
        }
    }
}
