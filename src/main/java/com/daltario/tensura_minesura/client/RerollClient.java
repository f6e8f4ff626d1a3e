package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.network.RerollRequestPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LockIconButton;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Adds a reroll button, a lock toggle and a remaining-rolls counter to Tensura's
 * {@link MainScreen}. Nothing is shown until the server has sent the reroll state,
 * or once all rolls are used.
 */
public class RerollClient {
    // Tensura's MainScreen panel size and the reroll button placement below it.
    private static final int PANEL_W = 256;
    private static final int PANEL_H = 163;
    private static final int BUTTON_W = 104;
    private static final int BUTTON_H = 20;
    /**
     * 168 is past the 163 px panel height, so the button sits 5 px below the panel.
     */
    private static final int BUTTON_Y = 168; // top at guiTop + 168
    private static final int LOCK_SIZE = 20;
    private static final float ALPHA_LOCKED = 0.4f;
    // Counter text alpha while locked / unlocked.
    private static final int TEXT_LOCKED = 102;
    private static final int TEXT_FULL = 255;

    /**
     * These defaults hold only until update() runs. Nothing is drawn before then anyway, because
     * known is false.
     */
    public static int used = 0;
    public static int max = 5;
    /** True once the server has sent the reroll state. */
    public static boolean known = false;
    /** Toggled by the lock button; while set, the reroll button does nothing. */
    public static boolean locked = true;

    private static Button rerollButton;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(RerollClient::onScreenInit);
        NeoForge.EVENT_BUS.addListener(RerollClient::onScreenRender);
    }

    public static void update(int used, int max) {
        RerollClient.used = used;
        RerollClient.max = max;
        known = true;
        // Re-init an open MainScreen so the button and counter reflect the new state.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.screen instanceof io.github.manasmods.tensura.client.screen.MainScreen) {
            // Resizing runs init again, which fires Init.Post, so onScreenInit rebuilds the button
            // and lock with the new counts.
            mc.screen.resize(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        }
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MainScreen screen)) return;
        // State not received yet: no button.
        if (!known) return;
        // All rolls used: no button and no lock.
        if (used >= max) return;

        // Centred like the panel: a width of 480 gives left = (480 - 256) / 2 = 112.
        int left = (screen.width - PANEL_W) / 2;
        int top = (screen.height - PANEL_H) / 2;
        int rerollX = left + 76;

        rerollButton = Button.builder(
                        Component.translatable("tensura_minesura.reroll.button"),
                        b -> {
                            // The lock is client-side static state. It persists across screen
                            // openings and blocks the request before it is sent.
                            if (locked) return;
                            PacketDistributor.sendToServer(RerollRequestPayload.INSTANCE);
                        })
                .bounds(rerollX, top + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        // The button fades while locked.
        rerollButton.setAlpha(locked ? ALPHA_LOCKED : 1f);

        // Lock placed just left of the reroll button, on the same row.
        int lockX = rerollX - LOCK_SIZE;
        // 168 + 10 - 10 = 168. Both widgets are 20 px tall, so the lock's top lines up with the
        // button's top.
        int lockY = top + BUTTON_Y + BUTTON_H / 2 - LOCK_SIZE / 2;
        FadeLock lockButton = new FadeLock(lockX, lockY, b -> {
            locked = !locked;
            ((LockIconButton) b).setLocked(locked);
            if (rerollButton != null) {
                rerollButton.setAlpha(locked ? ALPHA_LOCKED : 1f);
            }
        });
        lockButton.setLocked(locked);

        event.addListener(lockButton);
        event.addListener(rerollButton);
    }

    private static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof MainScreen screen)) return;
        // State not received yet (see onScreenInit): no counter.
        if (!known) return;
        // All rolls used: no counter either.
        if (used >= max) return;

        // This placement must match onScreenInit, or the counter drifts away from the button.
        int left = (screen.width - PANEL_W) / 2;
        int top = (screen.height - PANEL_H) / 2;
        int rerollX = left + 76;

        GuiGraphics gfx = event.getGuiGraphics();

        // Counter to the right of the reroll button, fading with the lock.
        int alpha = locked ? TEXT_LOCKED : TEXT_FULL;
        Component counter = Component.translatable("tensura_minesura.reroll.counter",
                max - used, max);
        int textX = rerollX + BUTTON_W + 6;
        int textY = top + BUTTON_Y + 6;
        gfx.drawString(net.minecraft.client.Minecraft.getInstance().font, counter, textX, textY,
                (alpha << 24) | 0xFFD700, true);
    }

    /** Lock button that fades with the lock state (0.4 locked, 1.0 open). */
    private static class FadeLock extends LockIconButton {
        FadeLock(int x, int y, OnPress onPress) {
            super(x, y, onPress);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            float alpha = RerollClient.locked ? ALPHA_LOCKED : 1f;
            // Blending must be on for the setColor alpha to show. The color is reset afterwards so
            // later widgets draw opaque.
            RenderSystem.enableBlend();
            graphics.setColor(1f, 1f, 1f, alpha);
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            graphics.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    }
}
