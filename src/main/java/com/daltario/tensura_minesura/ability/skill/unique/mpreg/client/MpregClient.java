/*
 * Client-side cache of each player's level, filled by sync payloads and read by the render hooks;
 * a level of zero or below erases the entry, so levelOf reports 0 for both unknown and cleared
 * players.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg.client;

import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregSyncPayload;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MpregClient {

    private MpregClient() {}

    private static final ConcurrentHashMap<UUID, Integer> LEVELS = new ConcurrentHashMap<>();

    public static void sync(MpregSyncPayload payload) {
        if (payload.level() <= 0) {
            LEVELS.remove(payload.player());
        } else {
            LEVELS.put(payload.player(), payload.level());
        }
    }

    public static int levelOf(UUID player) {
        Integer v = LEVELS.get(player);
        return v == null ? 0 : v;
    }
}
