/*
 * Caches mimicry state per player UUID in a concurrent map. put stores a record, or removes the
 * entry when the player is neither in object form nor wearing a face, so get returns null for
 * undisguised players; clear empties everything.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of each synced player's mimicry state, fed by {@link MimicryStatePayload}.
 */
public final class MimicryClientState {

    public record State(boolean objectForm, String objectBlock, String faceUuid) {}

    private static final Map<UUID, State> MAP = new ConcurrentHashMap<>();

    private MimicryClientState() {}

    public static void put(UUID id, boolean objectForm, String objectBlock, String faceUuid) {
        // Nulls become "" so the emptiness check works and the record never holds null strings.
        String face = faceUuid == null ? "" : faceUuid;
        String block = objectBlock == null ? "" : objectBlock;
        if (!objectForm && face.isEmpty()) {
            MAP.remove(id);
        } else {
            MAP.put(id, new State(objectForm, block, face));
        }
    }

    public static State get(UUID id) {
        return MAP.get(id);
    }

    public static void clear() {
        MAP.clear();
    }
}
