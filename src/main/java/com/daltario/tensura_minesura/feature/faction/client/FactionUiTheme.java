package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.feature.trading.client.TradeUiTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Drawing helpers shared by the faction screens. */
@OnlyIn(Dist.CLIENT)
public class FactionUiTheme {

    /** A one-pixel frame around the rectangle; the inside is left as it is. */
    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int argb) {
        TradeUiTheme.drawBorder(g, x, y, w, h, argb);
    }
}
