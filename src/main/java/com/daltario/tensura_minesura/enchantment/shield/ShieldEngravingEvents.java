package com.daltario.tensura_minesura.enchantment.shield;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * <b>Engraving: Aura Guard</b> combat trigger. When an elemental hit lands on an entity
 * holding an item carrying the enchantment in the off-hand, the damage is reduced
 * according to this ladder:
 *
 * <pre>
 *   level 1 → 30% elemental reduction     level 2 → 50%     level 3 → 70%
 * </pre>
 *
 * Only elemental damage is covered (fire/water/wind/earth/light/dark/lightning plus the
 * {@code cold} type); other damage passes through untouched.
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class ShieldEngravingEvents {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private ShieldEngravingEvents() {
    }

    /** Reduction fraction indexed by level (0 = none). */
    private static final float[] LEVEL_REDUCTION = {0.0F, 0.30F, 0.50F, 0.70F};

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // The damage type is checked before the off-hand lookup, so non-elemental hits never query
        // the enchantment.
        if (!isElementalDamage(event.getSource())) return;

        int level = engravingLevelOf(entity);
        // Zero means no engraving, and the amount is left as it was.
        if (level <= 0) return;

        // Example: level 2 on a 10-damage fire hit gives 10 × (1 − 0.50) = 5 damage taken.
        float reduction = LEVEL_REDUCTION[level];
        event.setAmount(event.getAmount() * (1.0F - reduction));
    }

    /**
     * Elemental damage as recognized by {@link TensuraDamageHelper}: fire, water, wind, earth,
     * light, dark, lightning and cold.
     */
    private static boolean isElementalDamage(DamageSource source) {
        return TensuraDamageHelper.isFireDamage(source)
                || TensuraDamageHelper.isWaterDamage(source)
                || TensuraDamageHelper.isWindDamage(source)
                || TensuraDamageHelper.isEarthDamage(source)
                || TensuraDamageHelper.isLightDamage(source)
                || TensuraDamageHelper.isDarkDamage(source)
                || TensuraDamageHelper.isLightningDamage(source)
                || TensuraDamageHelper.isCold(source);
    }

    private static int engravingLevelOf(LivingEntity entity) {
        ItemStack offhand = entity.getOffhandItem();
        // An empty off-hand counts as level 0 without asking the enchantment helper.
        if (offhand.isEmpty()) return 0;
        return TensuraEnchantmentHelper.getEnchantmentLevel(entity.level(), ShieldEngravings.AURA_GUARD, offhand);
    }
}
