/*
 * Changes crossbow charge time for a shooter wearing an Ant Carapace piece. After
 * CrossbowItem.getChargeDuration computes its tick count, the hook scans the four armor slots. On
 * a match, it replaces the result with that count scaled by a config factor. The config value is
 * read only once a piece is found.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.enchantment.armorset.ArmorSetEngravingsConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ant armor engraving: scales the crossbow charge duration by the configured
 * multiplier when the shooter wears any piece of the Ant Carapace set (the
 * full set is not required).
 */
@Mixin(value = CrossbowItem.class, remap = false)
public class ArmorSetCrossbowDrawSpeedMixin {

    /**
     * Item paths that are matched under the tensura namespace.
     */
    private static final String[] ANT_PIECES = {
            "ant_carapace_helmet",
            "ant_carapace_chestplate",
            "ant_carapace_leggings",
            "ant_carapace_boots"
    };

    @Inject(method = "getChargeDuration", at = @At("RETURN"), cancellable = true, remap = false)
    private static void ants$fasterDraw(ItemStack stack, LivingEntity shooter, CallbackInfoReturnable<Integer> cir) {
        // A null shooter keeps the unmodified duration.
        if (shooter == null) return;
        if (!wearsAnyAntPiece(shooter)) return;

        float mult = ArmorSetEngravingsConfig.ANT_CROSSBOW_DRAW_SPEED_MULT.get().floatValue();
        // Rounds to the nearest tick. For example, 25 ticks with a factor of 0.8 gives 20, and
        // with 0.75 gives round(18.75) = 19.
        int newValue = Math.round(cir.getReturnValue() * mult);
        cir.setReturnValue(newValue);
    }

    private static boolean wearsAnyAntPiece(LivingEntity entity) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = entity.getItemBySlot(slot);
            // Empty slots are skipped before the registry lookup.
            if (piece.isEmpty()) continue;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(piece.getItem());
            for (String id : ANT_PIECES) {
                // The full id string is compared, so an item with the same path in another
                // namespace does not match.
                if (("tensura:" + id).equals(key.toString())) return true;
            }
        }
        return false;
    }
}
