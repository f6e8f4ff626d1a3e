/*
 * Client screen for choosing one mutation per body slot. The constructor turns the payload's four
 * mutation names into indexes into per-slot option lists. The arrow buttons cycle those indexes,
 * and each frame recomputes the summed cost against the payload's budget to colour the bar and to
 * enable or disable Apply. Apply sends the four selected names to the server and closes the
 * screen; Cancel only closes it. All drawing and button placement use scaled pixels, centred on a
 * 340 by 236 panel.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraApplyPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraMutation;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.ChimeraSlot;
import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.OpenChimeraGuiPayload;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * "Chimeric Form" body builder. Lets the player pick one mutation per body slot,
 * shows the total body-point cost against the budget and sends the selection to
 * the server on apply.
 */
public class ChimeraScreen extends ScaledScreen {

    // panel + accents
    private static final int C_BG      = 0xFF03160B;
    private static final int C_TITLE   = 0xFF0A2A14;
    private static final int C_ROW     = 0xFF07210F;
    private static final int C_BORDER  = 0xFF44DD66;
    private static final int C_SEP     = 0xFF1C5E2E;
    private static final int C_TITLET  = 0xFF77FF99;
    private static final int C_WHITE   = 0xFFE8FFEC;
    private static final int C_GRAY    = 0xFF8FBF95;
    private static final int C_GREEN   = 0xFF66FF66;
    private static final int C_RED     = 0xFFFF5555;
    private static final int C_COST    = 0xFFFFE066;

    private static final int PW = 340; // panel width (scaled px)
    private static final int PH = 236; // panel height (scaled px)

    private final ChimeraSlot[] slots = ChimeraSlot.values();
    /**
     * Selectable mutations per row, in row order head, torso, arms, legs; the first entry of each
     * list is what a row falls back to when a received name matches nothing.
     */
    private final List<List<ChimeraMutation>> options;
    /**
     * Current choice per row, as a position in the matching options list; written only by setIndex
     * and cycle.
     */
    private final int[] index = new int[4];
    /**
     * Maximum body-point total allowed, fixed from the payload for the life of the screen.
     */
    private final int budget;

    private Button applyBtn;

    public ChimeraScreen(OpenChimeraGuiPayload payload) {
        super(Component.literal("Chimeric Form"));
        this.budget = payload.budget();
        this.options = List.of(
                ChimeraMutation.optionsFor(ChimeraSlot.HEAD),
                ChimeraMutation.optionsFor(ChimeraSlot.TORSO),
                ChimeraMutation.optionsFor(ChimeraSlot.ARMS),
                ChimeraMutation.optionsFor(ChimeraSlot.LEGS));
        setIndex(0, payload.head());
        // Row 1 is the torso row, so the payload's body field fills it.
        setIndex(1, payload.body());
        setIndex(2, payload.arms());
        setIndex(3, payload.legs());
    }

    /**
     * Linear search by mutation name; a name not found among this slot's options falls back to the
     * first option.
     */
    private void setIndex(int slot, String name) {
        List<ChimeraMutation> opts = options.get(slot);
        for (int i = 0; i < opts.size(); i++) {
            if (opts.get(i).name().equals(name)) { index[slot] = i; return; }
        }
        index[slot] = 0;
    }

    private ChimeraMutation selected(int slot) { return options.get(slot).get(index[slot]); }

    /**
     * Sums the cost of the four current choices; it is recomputed on every frame and on apply
     * rather than cached, so it follows each cycle click at once.
     */
    private int totalCost() {
        int t = 0;
        for (int i = 0; i < 4; i++) t += selected(i).cost;
        return t;
    }

    // ---- layout (scaled px) ----

    private int px() { return (int) ((width / uiScale() - PW) / 2f); }
    /**
     * Both offsets centre the panel in the scaled coordinate space: for a width of 854 at ui scale
     * 2, px is (427 - 340) / 2 = 43.
     */
    private int py() { return (int) ((height / uiScale() - PH) / 2f); }

    /** Row top, relative to the panel. */
    private int rowTop(int i) { return 34 + i * 34; }

    // ---- screen ----

    @Override
    protected void init() {
        int px = px(), py = py();

        // Previous / next selector buttons for each row.
        for (int i = 0; i < 4; i++) {
            // Copied into a final local so each lambda captures its own row rather than the
            // changing loop variable.
            final int slot = i;
            // Rows start 34 px apart (34, 68, 102, 136 from the panel top) and are 28 px tall, so
            // the 20 px buttons sit 4 px inside each row.
            int y = py + rowTop(i) + 4;
            addRenderableWidget(new GreenButton(px + 150, y, 20, 20,
                    Component.literal("◄"), b -> cycle(slot, -1)));
            addRenderableWidget(new GreenButton(px + 286, y, 20, 20,
                    Component.literal("►"), b -> cycle(slot, +1)));
        }

        // action buttons, centred under the divider
        int by = py + PH - 32;
        // With PW / 2 = 170, Apply spans 66 to 166 and Cancel spans 174 to 274 relative to the
        // panel, leaving an 8 px gap at the centre; Apply is kept in a field so renderScaled can
        // toggle it.
        applyBtn = new GreenButton(px + PW / 2 - 104, by, 100, 20,
                Component.literal("✔ Apply"), b -> apply());
        addRenderableWidget(applyBtn);
        addRenderableWidget(new GreenButton(px + PW / 2 + 4, by, 100, 20,
                Component.literal("Cancel"), b -> onClose()));
    }

    /**
     * Wraps around in both directions: adding n before the modulo keeps the value non-negative,
     * e.g. with 3 options, index 0 and dir -1 gives (0 - 1 + 3) % 3 = 2.
     */
    private void cycle(int slot, int dir) {
        int n = options.get(slot).size();
        index[slot] = (index[slot] + dir + n) % n;
    }

    private void apply() {
        // Re-checks the budget even though the button is disabled while over it, so no over-budget
        // selection is sent.
        if (totalCost() > budget) return;
        // Names go in head, torso, arms, legs order, matching the option rows.
        PacketDistributor.sendToServer(new ChimeraApplyPayload(
                selected(0).name(), selected(1).name(), selected(2).name(), selected(3).name()));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a single translucent full-screen fill drawn in
        // unscaled pixels.
        g.fill(0, 0, width, height, 0xCC08120C);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int px = px(), py = py();
        int total = totalCost();
        boolean over = total > budget;

        // panel + border + title bar
        g.fill(px, py, px + PW, py + PH, C_BG);
        drawBorder(g, px, py, PW, PH, C_BORDER);
        g.fill(px + 1, py + 1, px + PW - 1, py + 18, C_TITLE);
        g.fill(px + 1, py + 18, px + PW - 1, py + 19, C_SEP);
        g.drawCenteredString(font, "§a✦ §2§lChimeric Form §a✦", px + PW / 2, py + 6, C_TITLET);

        // 4 body-part rows
        for (int i = 0; i < 4; i++) {
            int ry = py + rowTop(i);
            g.fill(px + 12, ry, px + PW - 12, ry + 28, C_ROW);
            drawBorder(g, px + 12, ry, PW - 24, 28, C_SEP);
        }

        // divider + body-point bar
        g.fill(px + 8, py + PH - 56, px + PW - 8, py + PH - 55, C_SEP);
        int barX = px + (PW - 200) / 2, barY = py + PH - 46, barW = 200, barH = 8;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF06210F);
        drawBorder(g, barX, barY, barW, barH, C_SEP);
        // Fraction of the budget used, capped at 1 so the fill never passes the bar, and 0 when
        // the budget is 0 or negative so it is never divided by; e.g. a total of 30 against 60
        // gives 0.5 and a 99 px fill inside the 198 px interior.
        float frac = budget <= 0 ? 0f : Math.min(1f, (float) total / budget);
        int fillW = (int) ((barW - 2) * frac);
        // Skipped for an empty fill; the colour turns red once the total exceeds the budget.
        if (fillW > 0) g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1,
                over ? C_RED : C_GREEN);

        // widgets first, row text drawn on top
        for (Renderable r : this.renderables) r.render(g, mouseX, mouseY, partialTick);

        // Drawn after the widgets so the labels stay visible; the mutation name is centred at 228,
        // midway between the two arrow buttons at 150 to 170 and 286 to 306.
        for (int i = 0; i < 4; i++) {
            int ty = py + rowTop(i) + 10;
            ChimeraMutation m = selected(i);
            // slot name, selected mutation, cost
            g.drawString(font, "§2§l" + slots[i].name(), px + 26, ty, C_GREEN, false);
            g.drawCenteredString(font, Component.translatable(m.nameKey()),
                    px + 228, ty, C_WHITE);
            // Zero-cost mutations show a word instead of a number.
            String cost = m.cost == 0 ? "§8free" : "§e" + m.cost;
            g.drawString(font, cost, px + PW - 28, ty, C_COST, false);
        }

        String pts = (over ? "§c" : "§a") + "Body Points  " + total + " §7/ §f" + budget;
        g.drawCenteredString(font, Component.literal(pts), px + PW / 2, py + PH - 62, C_WHITE);

        // Updated every frame so Apply is disabled exactly while over budget; the null check
        // covers a frame drawn before init has created the button.
        if (applyBtn != null) applyBtn.active = !over;
    }

    /**
     * Returning false keeps the game running while the screen is open in single-player.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Draws a 1 px outline inside the rectangle from x, y to x + w, y + h as four thin fills: top,
     * bottom, left, right.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
