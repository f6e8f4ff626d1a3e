/*
 * Draws a client-side confirm button above any container screen while a bounty deposit is pending,
 * and turns a left click on it into a confirm packet. `setPending` arms it. `onRender` draws the
 * button and stores its position in `btnX`/`btnY`, which `onMouseClick` then uses for hit-testing,
 * so clicks are tested against the last drawn position. Clicking the button or closing any
 * container screen disarms it.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client;

import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyConfirmPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Renders a "✔ Confirm Bounty" button above any open container screen when the
 * player has a pending bounty deposit, and intercepts clicks on it.
 *
 * On click a {@link BountyConfirmPayload} is sent; the server registers
 * the bounty only if the player has a PENDING container.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT)
public final class BountyDepositHelper {

    private BountyDepositHelper() {}

    /**
     * A null value means no deposit is pending and the button is neither drawn nor clickable.
     */
    public static String pendingTarget = null;

    private static final int BTN_W = 120;
    private static final int BTN_H = 18;
    /**
     * Written during rendering and read during clicks; both stay 0 until the first render.
     */
    private static int btnX, btnY;

    public static void setPending(String targetName) { pendingTarget = targetName; }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (pendingTarget == null) return;
        // Any container screen qualifies, not only the deposit chest.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?>)) return;

        Screen screen = event.getScreen();
        Minecraft mc  = Minecraft.getInstance();
        GuiGraphics gfx = event.getGuiGraphics();
        int mx = event.getMouseX(), my = event.getMouseY();

        btnX = screen.width / 2 - BTN_W / 2;
        // The button is centred horizontally and sits BTN_H + 5 pixels above y = (height − 168) /
        // 2, but never higher than y = 2. For example, height 240 gives 36 − 18 − 5 = 13.
        btnY = Math.max(2, (screen.height - 168) / 2 - BTN_H - 5);

        // The bounds are half-open, so the pixel at `btnX + BTN_W` is outside the button.
        boolean hover = mx >= btnX && mx < btnX + BTN_W && my >= btnY && my < btnY + BTN_H;
        // Hovering switches the fill colour.
        gfx.fill(btnX, btnY, btnX + BTN_W, btnY + BTN_H,
                hover ? 0xFF2E6E2E : 0xFF1A4A1A);
        // These four 1-pixel fills draw the border.
        gfx.fill(btnX,           btnY,              btnX + BTN_W,     btnY + 1,      0xFF55FF55);
        gfx.fill(btnX,           btnY + BTN_H - 1,  btnX + BTN_W,     btnY + BTN_H,  0xFF55FF55);
        gfx.fill(btnX,           btnY,              btnX + 1,         btnY + BTN_H,  0xFF55FF55);
        gfx.fill(btnX + BTN_W-1, btnY,              btnX + BTN_W,     btnY + BTN_H,  0xFF55FF55);
        // The text is centred horizontally; with BTN_H 18 it is drawn 5 pixels below the top.
        gfx.drawCenteredString(mc.font,
                hover ? "§a§l✔ Confirm Bounty" : "§a✔ Confirm Bounty",
                btnX + BTN_W / 2, btnY + (BTN_H - 8) / 2, 0xFFFFFFFF);
    }

    // ── Click — intercept before the slot handler gets the event ─────────────

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (pendingTarget == null) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?>)) return;
        // Only the left mouse button (0) confirms.
        if (event.getButton() != 0) return;

        int mx = (int) event.getMouseX(), my = (int) event.getMouseY();
        if (mx >= btnX && mx < btnX + BTN_W && my >= btnY && my < btnY + BTN_H) {
            // Server validates and closes the container via confirmDeposit()
            PacketDistributor.sendToServer(new BountyConfirmPayload());
            // Disarms at once so repeated clicks do not send more confirms; the server also
            // ignores a confirm when no deposit is pending.
            pendingTarget = null;
            // Cancelling stops the container screen underneath from treating the click as a slot
            // click.
            event.setCanceled(true);
        }
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        // Closing any container screen disarms the button, including the close that follows a
        // confirm.
        if (event.getScreen() instanceof AbstractContainerScreen<?>) pendingTarget = null;
    }
}
