/*
 * Draws a hunger readout over the darkened game: a disc filled from the bottom by the
 * fed-to-maximum ratio, with the stage name and amounts on it and the stage's scaled buffs below.
 * State arrives through the constructor, and later through update, which the client helper calls
 * when a payload comes in while this screen is open. While open, tick asks the server for fresh
 * values every fourth tick, so the display keeps refreshing without being reopened.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.feast.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.Feast;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.RequestFeastUpdatePayload;
import com.daltario.tensura_minesura.client.ui.ScaledScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * "Hunger" full-screen overlay: a disc that fills from the bottom with the
 * fed ratio, with the stage name, fed amount and stage buffs as text.
 */
public class FeastScreen extends ScaledScreen {
    /**
     * Disc radius in scaled units; the fill, surface line, ring and text offsets are all measured
     * from it.
     */
    private static final int RADIUS = 78;

    private double fed;
    private double maxFed;
    private String race;
    /**
     * Counts ticks since the screen was built; only its remainder mod 4 matters.
     */
    private int reqTimer;

    public FeastScreen(double fed, double maxFed, String race) {
        super(Component.literal("Hunger"));
        this.fed = fed;
        this.maxFed = maxFed;
        this.race = race;
    }

    public void update(double fed, double maxFed, String race) {
        this.fed = fed;
        this.maxFed = maxFed;
        this.race = race;
    }

    @Override
    public void tick() {
        // The post-increment makes the first tick send a request, then every fourth after it
        // (counter 0, 4, 8, ...).
        if (reqTimer++ % 4 == 0) {
            PacketDistributor.sendToServer(new RequestFeastUpdatePayload());
        }
    }

    /**
     * Maps a race id to the name shown on the disc; any id not listed shows as Majin.
     */
    private static String stageName(String race) {
        return switch (race) {
            case "JiangshiRace" -> "Jiangshi";
            case "AoyinRace" -> "Aoyin";
            case "WendigoRace" -> "Wendigo";
            case "WechugeRace" -> "Wechuge";
            default -> "Majin";
        };
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Darkens the whole window with one translucent black fill.
        g.fill(0, 0, width, height, 0xC0000000);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        float s = uiScale();
        // Dividing by the UI scale puts the centre in the same units as the scaled drawing; e.g.
        // width 960 at scale 2 gives cx 240.
        int cx = (int) (width / s / 2f);
        int cy = (int) (height / s / 2f);

        // The ratio is 0 when the maximum is zero or negative, which avoids dividing by zero, and
        // is capped at 1 when fed exceeds the maximum.
        double ratio = maxFed <= 0 ? 0 : Math.min(1.0, fed / maxFed);
        // The fill line runs from the disc bottom at ratio 0 to its top at ratio 1; with cy 120,
        // ratio 0.25 gives 120 + 78 - 39 = 159.
        double fillSurfaceY = cy + RADIUS - ratio * (RADIUS * 2.0);

        // disc with stomach fill
        for (int y = cy - RADIUS; y <= cy + RADIUS; y++) {
            double dy = y - cy;
            // Half-width of this row from the circle equation: 78 on the centre row and 0 on the
            // top and bottom rows; the max keeps the root argument non-negative.
            double hw = Math.sqrt(Math.max(0, RADIUS * RADIUS - dy * dy));
            int x1 = (int) Math.round(cx - hw);
            int x2 = (int) Math.round(cx + hw);
            boolean filled = y >= fillSurfaceY;
            int color;
            if (filled) {
                // Depth below the surface, as a fraction of the diameter, darkens the fill toward
                // the bottom.
                double depth = (y - fillSurfaceY) / (RADIUS * 2.0);
                color = bloodColor(depth);
            } else {
                color = 0xFF18090A;
            }
            g.fill(x1, y, x2, y + 1, color);
        }

        // fill surface + ring
        if (ratio > 0.001 && ratio < 0.999) {
            int sy = (int) Math.round(fillSurfaceY);
            double hw = Math.sqrt(Math.max(0, RADIUS * RADIUS - (sy - cy) * (sy - cy)));
            g.fill((int) (cx - hw), sy, (int) (cx + hw), sy + 1, 0xFFFF5555);
        }
        // Drawn after the fill so the ring covers the row edges.
        drawRing(g, cx, cy, RADIUS, 0xFF7A1015);

        // readout on the disc
        int pct = (int) Math.round(ratio * 100);
        g.drawCenteredString(font, "§c§l" + stageName(race), cx, cy - 26, 0xFFFFFF);
        g.drawCenteredString(font, "§7Fed", cx, cy - 10, 0xFFFFFF);
        g.drawCenteredString(font, "§f§l" + pct + "%", cx, cy, 0xFFFFFF);
        g.drawCenteredString(font, "§8" + (int) Math.round(fed) + " / " + (int) Math.round(maxFed), cx, cy + 14, 0xFFFFFF);

        // buff summary below the ring
        Feast.Stage st = Feast.stage(race);
        // Races for which Feast.stage gives no stage get no buff lines.
        if (st != null) {
            // Each buff scales linearly with the ratio up to the stage ceiling; ratio 0.5 with a
            // ceiling of 0.4 shows +20%.
            int atk = (int) Math.round(ratio * st.attackCeil() * 100);
            int spd = (int) Math.round(ratio * st.atkSpeedCeil() * 100);
            int life = (int) Math.round(ratio * st.lifestealCeil() * 100);
            g.drawCenteredString(font, "§c+" + atk + "% §7Attack", cx, cy + RADIUS + 16, 0xFFFFFF);
            g.drawCenteredString(font, "§e+" + spd + "% §7Atk Speed   §a+" + life + "% §7Lifesteal",
                    cx, cy + RADIUS + 28, 0xFFFFFF);
        }

        // Drawing the widgets last puts them above the disc and text.
        for (var r : renderables) {
            r.render(g, mx, my, pt);
        }
    }

    private static void drawRing(GuiGraphics g, int cx, int cy, int r, int color) {
        // 180 points, one every 2 degrees, each drawn as a 2x2 square, trace the outline.
        int steps = 180;
        for (int i = 0; i < steps; i++) {
            double a = 2 * Math.PI * i / steps;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x - 1, y - 1, x + 1, y + 1, color);
        }
    }

    private static int bloodColor(double depth) {
        // Depth is clamped to 0..1, so the channels stay between 200,24,28 at the surface and
        // 130,10,12 at the bottom, all within a byte.
        depth = Math.max(0, Math.min(1, depth));
        int r = (int) (200 - 70 * depth);
        int gch = (int) (24 - 14 * depth);
        int b = (int) (28 - 16 * depth);
        return 0xFF000000 | (r << 16) | (gch << 8) | b;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
