/*
 * Makes an entity report that its fire animation should show while it is a living entity with the
 * purple flame effect and is not a spectator, whatever its real burning state.
 */
package com.daltario.tensura_minesura.mixin.client;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the fire animation for living, non-spectator entities burning with purple flame.
 */
@Mixin(Entity.class)
public abstract class PurpleFlameFireDisplayMixin {

    @Inject(method = "displayFireAnimation", at = @At("HEAD"), cancellable = true)
    private void tensura_minesura$purpleFlameDisplay(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof LivingEntity living
                && living.hasEffect(ModEffects.PURPLE_FLAME)
                && !self.isSpectator()) {
            // Setting the return value at HEAD cancels the vanilla check; in every other case that
            // check runs unchanged.
            cir.setReturnValue(true);
        }
    }
}
