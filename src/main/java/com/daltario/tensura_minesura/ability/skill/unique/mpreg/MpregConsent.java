package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pending mpreg consent requests, keyed by the target player. Each entry records the caster and
 * the game time after which it expires. The store is in-memory only.
 */
public final class MpregConsent {
    private MpregConsent() {}

    /**
     * expiry is a level game time in ticks, compared against the target's level in the accept
     * command.
     */
    public record Pending(UUID caster, String casterName, long expiry) {}

    private static final ConcurrentHashMap<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    public static void put(UUID target, Pending p) {
        // A newer request for the same target replaces the earlier one.
        PENDING.put(target, p);
    }

    public static Pending take(UUID target) {
        // Removes on read, so each request can be answered only once.
        return PENDING.remove(target);
    }
}
