package com.daltario.tensura_minesura.relic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stores each utility relic's active tier on the entity's persistent NBT.
 *
 * Key: {@code UtilityRelic_<effectId>} → int tier (0 = COMMON, 1 = RARE, 2 = EPIC, -1 = inactive)
 */
public final class UtilityRelicState {

    private UtilityRelicState() {}

    /**
     * For example, "UtilityRelic_colossus_band".
     */
    private static String key(String effectId) { return "UtilityRelic_" + effectId; }

    /** Pass -1 to mark inactive. */
    public static void setTier(LivingEntity entity, String effectId, int tier) {
        entity.getPersistentData().putInt(key(effectId), tier);
    }

    /** Marks the relic as inactive. */
    public static void clearTier(LivingEntity entity, String effectId) {
        // This writes -1 rather than removing the key, so the entry stays in persistent data.
        entity.getPersistentData().putInt(key(effectId), -1);
    }

    /**
     * Returns the active tier for this effect (0, 1, 2) or -1 if not equipped.
     */
    public static int getTier(LivingEntity entity, String effectId) {
        CompoundTag tag = entity.getPersistentData();
        String k = key(effectId);
        // A missing key also reads as -1, so a never-equipped effect and a cleared one look the
        // same.
        return tag.contains(k) ? tag.getInt(k) : -1;
    }
}
