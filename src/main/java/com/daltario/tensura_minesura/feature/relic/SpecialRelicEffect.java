/*
 * A single-line, untiered relic effect that writes its presence to UtilityRelicState and then runs
 * the matching callback.
 */
package com.daltario.tensura_minesura.feature.relic;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * A relic effect without tiers and with a single tooltip line. Equipping records
 * tier 0 for its id, unequipping clears it.
 */
public class SpecialRelicEffect {
    public final String id;
    private final String tooltipLine;
    /**
     * Both consumers are called without a null check, so they must be non-null. A null equip
     * consumer throws only after tier 0 has already been recorded.
     */
    private final Consumer<LivingEntity> equipEffect;
    private final Consumer<LivingEntity> unequipEffect;

    public SpecialRelicEffect(String id, String tooltipLine,
            Consumer<LivingEntity> equipEffect, Consumer<LivingEntity> unequipEffect) {
        this.id = id;
        this.tooltipLine = tooltipLine;
        this.equipEffect = equipEffect;
        this.unequipEffect = unequipEffect;
    }

    public Component tooltipLine() {
        return Component.literal(tooltipLine);
    }

    public void onEquip(LivingEntity entity) {
        // The state is written before the callback runs, so any reading of UtilityRelicState
        // inside the callback already sees this effect.
        UtilityRelicState.setTier(entity, id, 0);
        equipEffect.accept(entity);
    }

    public void onUnequip(LivingEntity entity) {
        UtilityRelicState.clearTier(entity, id);
        unequipEffect.accept(entity);
    }
}
