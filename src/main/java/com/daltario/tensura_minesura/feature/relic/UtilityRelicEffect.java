package com.daltario.tensura_minesura.feature.relic;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Declarative definition of a single UTILITY relic effect.
 */
public class UtilityRelicEffect {

    public enum Category { DMG, UTILITY, FLIGHT }

    public final String id;
    public final Category category;

    private final String[] tooltipLines;  // indexed by tier
    private final BiConsumer<LivingEntity, Integer> equipEffect;
    private final Consumer<LivingEntity> unequipEffect;

    /**
     * Callbacks are not null-checked, and the array is kept as passed, not copied.
     */
    public UtilityRelicEffect(
            String id, Category category,
            String[] tooltipLines,
            BiConsumer<LivingEntity, Integer> equipEffect,
            Consumer<LivingEntity> unequipEffect
    ) {
        this.id = id;
        this.category = category;
        this.tooltipLines = tooltipLines;
        this.equipEffect = equipEffect;
        this.unequipEffect = unequipEffect;
    }

    public Component tooltipLine(int tier) {
        // The tier must be inside the array's bounds, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return Component.literal(tooltipLines[tier]);
    }

    /**
     * Activate this effect at the given tier. Records the tier first, then
     * applies the effect.
     */
    public void onEquip(LivingEntity entity, int tier) {
        // The tier is stored before equipEffect runs, and equipEffect receives the same tier.
        UtilityRelicState.setTier(entity, id, tier);
        equipEffect.accept(entity, tier);
    }

    /**
     * Clear the recorded tier and remove the effect.
     * Called on unequip.
     */
    public void onUnequip(LivingEntity entity) {
        // The tier is cleared before the effect is removed.
        UtilityRelicState.clearTier(entity, id);
        unequipEffect.accept(entity);
    }
}
