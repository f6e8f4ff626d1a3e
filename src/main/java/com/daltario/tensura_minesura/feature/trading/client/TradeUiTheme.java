package com.daltario.tensura_minesura.feature.trading.client;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Drawing helpers shared by the trading screens. */
@OnlyIn(Dist.CLIENT)
public class TradeUiTheme {

    /** A one-pixel frame around the rectangle; the inside is left as it is. */
    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }

    /** The framed box behind one 16×16 item drawn at (x, y). */
    public static void slotBox(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 16, y + 16, 0xFF8A6E45);
        drawBorder(g, x - 1, y - 1, 18, 18, 0xFF6B4A28);
    }
}
