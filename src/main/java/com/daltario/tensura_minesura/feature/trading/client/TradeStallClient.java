package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.feature.trading.TradeStallSyncPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only receiver for the sync payload. Updates the screen in place when a screen of the
 * same block is already showing, otherwise opens a new one.
 */
@OnlyIn(Dist.CLIENT)
public final class TradeStallClient {

    private TradeStallClient() {
    }

    public static void sync(TradeStallSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The screen is only updated in place when the payload is for the same block. A payload
        // for another stall opens a fresh screen instead, so data from two stalls never mixes.
        if (mc.screen instanceof TradeStallScreen screen && screen.pos == payload.pos()) {
            screen.update(payload);
        } else {
            mc.setScreen(new TradeStallScreen(payload));
        }
    }
}
