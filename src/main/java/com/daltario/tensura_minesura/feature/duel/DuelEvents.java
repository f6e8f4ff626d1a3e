/*
 * Connects game events to DuelManager: it zeroes incoming damage for entities carrying the
 * damage-immunity effect, turns a duelist's death into a duel loss, drives DuelManager.tick after
 * every server tick and ends a duel when a participant logs out.
 */
package com.daltario.tensura_minesura.feature.duel;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class DuelEvents {

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().hasEffect(ModEffects.DAMAGE_IMMUNITY)) {
            // The hit still fires but deals nothing; this is what makes the post-duel effect
            // granted by DuelManager protect players.
            event.setAmount(0.0f);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DuelSession session = DuelManager.getSession(player.getUUID());
        if (session == null) return;
        event.setCanceled(true);
        MinecraftServer server = player.getServer();
        if (server == null) return;
        DuelManager.endDuel(session, player.getUUID(), server, DuelData.get(server.overworld()));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        DuelManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        DuelManager.onPlayerLogout(player, server);
    }
}
