package com.daltario.tensura_minesura.feature.relic;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Helper class containing shared relic effect mechanisms.
 * Handles attribute modifiers and per-entity multipliers stored in persistent data.
 */
public final class RelicEffects {
    private RelicEffects() {}

    private static final String PD_DAMAGE_TAKEN_MULT = "RelicDamageTakenMult";
    private static final String PD_FALL_IMMUNE = "RelicFallImmune";
    private static final String PD_HEAL_RECEIVED_MULT = "RelicHealReceivedMult";
    private static final String PD_ANTIHEAL_RESISTANCE = "RelicAntihealResistance";

    /**
     * Add an attribute modifier. Remove the existing entry with the same ID first.
     */
    public static void addModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id,
            double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        if (instance.getModifier(id) != null) instance.removeModifier(id);
        instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, op));
    }

    /**
     * Remove an attribute modifier by ID. No-op if not present.
     */
    public static void removeModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null && instance.getModifier(id) != null) instance.removeModifier(id);
    }

    /**
     * Element types supported by the relic system.
     */
    public enum Element {
        FIRE, ICE, LIGHTNING, WIND, WATER, EARTH, LIGHT, DARK,
        PHYSICAL, MAGIC, ARROW, SIMPLYSWORDS_SPELL, NON_SIMPLYSWORDS
    }

    /**
     * Set element damage multiplier for an entity (e.g., 1.1 for +10%, 0.9 for -10%).
     */
    public static void setElementMultiplier(LivingEntity entity, Element element, float mult) {
        entity.getPersistentData().putFloat("RelicElemMult_" + element.name(), mult);
    }

    /**
     * Get element damage multiplier for an entity. Returns 1.0f if not set or not positive.
     */
    public static float getElementMultiplier(LivingEntity entity, Element element) {
        float value = entity.getPersistentData().getFloat("RelicElemMult_" + element.name());
        return value <= 0.0f ? 1.0f : value;
    }

    /**
     * Set damage taken multiplier (Ironclad relic; values below 1.0 reduce damage).
     */
    public static void setDamageTakenMultiplier(LivingEntity entity, float mult) {
        entity.getPersistentData().putFloat(PD_DAMAGE_TAKEN_MULT, mult);
    }

    /**
     * Get damage taken multiplier (1.0f if not set or not positive).
     */
    public static float getDamageTakenMultiplier(LivingEntity entity) {
        float value = entity.getPersistentData().getFloat(PD_DAMAGE_TAKEN_MULT);
        return value <= 0.0f ? 1.0f : value;
    }

    /**
     * Set fall immunity flag.
     */
    public static void setFallImmune(LivingEntity entity, boolean immune) {
        entity.getPersistentData().putBoolean(PD_FALL_IMMUNE, immune);
    }

    /**
     * Check if entity has fall immunity from relic.
     */
    public static boolean isFallImmune(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(PD_FALL_IMMUNE);
    }

    /**
     * Set heal received multiplier (1.0 for normal).
     */
    public static void setHealReceivedMultiplier(LivingEntity entity, float mult) {
        entity.getPersistentData().putFloat(PD_HEAL_RECEIVED_MULT, mult);
    }

    /**
     * Get heal received multiplier (1.0f if not set or not positive).
     */
    public static float getHealReceivedMultiplier(LivingEntity entity) {
        float value = entity.getPersistentData().getFloat(PD_HEAL_RECEIVED_MULT);
        return value <= 0.0f ? 1.0f : value;
    }

    /**
     * Set antiheal resistance (0.0f for normal).
     */
    public static void setAntihealResistance(LivingEntity entity, float resistance) {
        entity.getPersistentData().putFloat(PD_ANTIHEAL_RESISTANCE, resistance);
    }

    /**
     * Get antiheal resistance (0.0f if not set).
     */
    public static float getAntihealResistance(LivingEntity entity) {
        return entity.getPersistentData().getFloat(PD_ANTIHEAL_RESISTANCE);
    }
}
