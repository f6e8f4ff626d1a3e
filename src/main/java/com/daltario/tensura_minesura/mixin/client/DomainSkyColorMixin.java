package com.daltario.tensura_minesura.mixin.client;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns the whole sky deep red while the local player has the Domain of Blades effect, by
 * overriding the client level's sky colour.
 */
@Mixin(ClientLevel.class)
public abstract class DomainSkyColorMixin {

    /**
     * Injecting at RETURN lets vanilla compute its colour first; this only replaces the result
     * while the effect is active.
     */
    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void tensura_minesura$domainRedSky(Vec3 pos, float partialTicks, CallbackInfoReturnable<Vec3> cir) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The local player can be null before it is created, and then the vanilla sky colour is
        // kept.
        if (player == null || !player.hasEffect(ModEffects.DOMAIN_OF_BLADES)) return;
        // The components are 0..1 floats. Position and partial ticks are ignored, so the sky is
        // one flat dark red.
        cir.setReturnValue(new Vec3(0.55D, 0.05D, 0.05D));
    }
}
