package com.daltario.tensura_minesura.core;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Enforces the global EP cap on every server player each tick, so any maximum EP gained
 * above the cap is scaled back down right away.
 */
public class EpCapEvents {

    /**
     * Runs for server players only. Clamping on every tick also covers players who joined after
     * the cap was set.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        EpCapCommand.clampToGlobalCap(player);
    }
}
