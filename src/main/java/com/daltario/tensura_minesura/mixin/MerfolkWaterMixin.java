/*
 * Makes living entities whose merfolk water blessing is evolved count as being in water or rain
 * everywhere. Two Entity queries are cut short at their head to return true for them. Non-living
 * entities and unevolved holders get vanilla's answer.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.merfolkwaterblessing.MerfolkWaterBlessingSkill;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MerfolkWaterMixin {

    @Inject(method = "isInWaterOrRain", at = @At("HEAD"), cancellable = true)
    private void minesura$evolvedWaterOrRain(CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because, to the compiler, the mixin class is not an
        // Entity.
        if (((Entity) (Object) this) instanceof LivingEntity living && MerfolkWaterBlessingSkill.isEvolved(living)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The bubble-column variant is hooked on its own, so both queries agree for evolved holders.
     */
    @Inject(method = "isInWaterRainOrBubble", at = @At("HEAD"), cancellable = true)
    private void minesura$evolvedWaterRainOrBubble(CallbackInfoReturnable<Boolean> cir) {
        if (((Entity) (Object) this) instanceof LivingEntity living && MerfolkWaterBlessingSkill.isEvolved(living)) {
            cir.setReturnValue(true);
        }
    }
}
