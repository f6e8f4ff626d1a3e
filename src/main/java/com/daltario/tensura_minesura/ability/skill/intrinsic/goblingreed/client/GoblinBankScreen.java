/*
 * Shows a centered, non-pausing panel with a hoard value, its tier and boost summary, and buttons
 * that send bank action payloads to the server. The value comes from the constructor and can be
 * replaced by setValue while the screen is open. renderScaled reads it every frame, so an update
 * shows without rebuilding widgets. init and renderScaled both place things from px() and py(), so
 * buttons and drawn text stay aligned at any size or uiScale.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinBankActionPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreed;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class GoblinBankScreen extends ScaledScreen {
    private static final int PW = 232, PH = 192;
    private long value;

    public GoblinBankScreen(long value) {
        super(Component.literal("Goblin's Greed"));
        this.value = value;
    }

    public void setValue(long v) { this.value = v; }

    /**
     * Centers the panel in scaled coordinates. For example, width 960 with uiScale 2 gives (480 -
     * 232) / 2 = 124.
     */
    private int px() { return (int) ((width / uiScale() - PW) / 2f); }
    private int py() { return (int) ((height / uiScale() - PH) / 2f); }

    @Override
    protected void init() {
        int x = px(), y = py();
        int cx = x + 20, bw = PW - 40;

        // Deposit all coins into the hoard
        addRenderableWidget(new GoldButton(cx, y + 76, bw, 20,
                Component.literal("§e⛁ Deposit All Coins"), b -> send(0, 1)));

        // Withdraw row
        int wy = y + 122;
        // Four buttons and three 3-pixel gaps share bw. With bw = 192, qw = 183 / 4 = 45 after
        // integer division, so the row is 189 wide.
        int qw = (bw - 9) / 4;
        addRenderableWidget(new GoldButton(cx, wy, qw, 20, Component.literal("§7Bronze"), b -> send(1, count())));
        addRenderableWidget(new GoldButton(cx + (qw + 3), wy, qw, 20, Component.literal("§fSilver"), b -> send(2, count())));
        addRenderableWidget(new GoldButton(cx + 2 * (qw + 3), wy, qw, 20, Component.literal("§6Gold"), b -> send(3, count())));
        addRenderableWidget(new GoldButton(cx + 3 * (qw + 3), wy, qw, 20, Component.literal("§bStellar"), b -> send(4, count())));

        addRenderableWidget(new GoldButton(cx, y + PH - 26, bw, 20, Component.literal("§7Close"), b -> onClose()));
    }

    /**
     * Shift is read when the button is clicked, so each press sends 64 or 1.
     */
    private int count() { return hasShiftDown() ? 64 : 1; }

    /**
     * Type 0 is the deposit button, always with count 1. Types 1 to 4 are the withdraw buttons in
     * left-to-right order.
     */
    private void send(int type, int count) {
        PacketDistributor.sendToServer(new GoblinBankActionPayload(type, count));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xB0000000);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        int x = px(), y = py();
        g.fill(x, y, x + PW, y + PH, 0xF01A0E03);
        g.fill(x, y, x + PW, y + 1, 0xFFB8860B);
        g.fill(x, y + PH - 1, x + PW, y + PH, 0xFFB8860B);
        g.fill(x, y, x + 1, y + PH, 0xFFB8860B);
        g.fill(x + PW - 1, y, x + PW, y + PH, 0xFFB8860B);

        int t = GoblinGreed.tier(value);
        // The MAX marker depends only on the raw value reaching one million, not on the tier.
        boolean max = value >= 1_000_000L;
        g.drawCenteredString(font, "§6§lGoblin's Greed", x + PW / 2, y + 8, 0xFFFFFF);
        g.drawCenteredString(font, "§7Hoard: §e" + String.format("%,d", value), x + PW / 2, y + 26, 0xFFFFFF);
        g.drawCenteredString(font, "§7Tier §a" + t + "§7/5" + (max ? "  §c[MAX]" : ""), x + PW / 2, y + 40, 0xFFFFFF);
        g.drawCenteredString(font, GoblinGreed.boostSummary(t), x + PW / 2, y + 54, 0xFFFFFF);
        g.drawCenteredString(font, "§8Withdraw  (shift = 64)", x + PW / 2, y + 110, 0xFFFFFF);

        // Widgets are drawn after the panel fill so they appear on top of it.
        for (Renderable r : this.renderables) r.render(g, mx, my, pt);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
