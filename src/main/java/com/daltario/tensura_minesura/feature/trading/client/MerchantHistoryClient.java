/*
 * Client entry point for a sales-history payload: it hands the payload's records to the history
 * screen, reusing the one already on display so that a repeat payload refreshes it rather than
 * building a new screen each time.
 */
package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.feature.trading.MerchantHistoryPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client-only receiver for the sales history: updates an open history screen, else opens one. */
@OnlyIn(Dist.CLIENT)
public final class MerchantHistoryClient {

    private MerchantHistoryClient() {
    }

    public static void open(MerchantHistoryPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof MerchantHistoryScreen screen) {
            screen.update(payload.records());
        } else {
            mc.setScreen(new MerchantHistoryScreen(payload.records()));
        }
    }
}
