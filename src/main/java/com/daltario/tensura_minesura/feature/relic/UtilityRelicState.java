/*
 * Stores each relic effect's tier in the entity's persistent NBT under "UtilityRelic_" plus the
 * effect id, using -1 to mean inactive.
 */
package com.daltario.tensura_minesura.feature.relic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class UtilityRelicState {

    private UtilityRelicState() {}

    private static String key(String effectId) {
        return "UtilityRelic_" + effectId;
    }

    public static void setTier(LivingEntity entity, String effectId, int tier) {
        entity.getPersistentData().putInt(key(effectId), tier);
    }

    public static void clearTier(LivingEntity entity, String effectId) {
        // Writes -1 instead of removing the key, so getTier reports -1 whether cleared or never
        // set.
        entity.getPersistentData().putInt(key(effectId), -1);
    }

    public static int getTier(LivingEntity entity, String effectId) {
        CompoundTag tag = entity.getPersistentData();
        String k = key(effectId);
        return tag.contains(k) ? tag.getInt(k) : -1;
    }
}
