/*
 * Keeps at most one pending sale per stall owner in a static concurrent map; a new request for the
 * same owner replaces the old one.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.GlobalPos;

public final class TradeConfirm {
    private TradeConfirm() {}

    public record Pending(UUID buyer, String buyerName, GlobalPos stall, Listing listing, int qty, long cost) {}

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    public static void put(UUID owner, Pending p) {
        PENDING.put(owner, p);
    }

    /**
     * Removes as it returns, so a request is resolved once; null when nothing is pending.
     */
    public static Pending take(UUID owner) {
        return PENDING.remove(owner);
    }
}
