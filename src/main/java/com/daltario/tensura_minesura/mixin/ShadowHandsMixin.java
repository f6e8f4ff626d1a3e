/*
 * Swaps the render type of any GeckoLib-rendered entity whose custom name is exactly
 * ShadowRealmHand, so it is drawn with this mod's shadow hands texture instead of its own.
 */
package com.daltario.tensura_minesura.mixin;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mixin(GeoEntityRenderer.class)
public abstract class ShadowHandsMixin {

    /**
     * Runs at HEAD and sets a replacement value only when the name matches, which cancels the
     * original; every other entity falls through to the normal getRenderType.
     */
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true, remap = false)
    public void onGetRenderType(Entity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick, CallbackInfoReturnable<RenderType> cir) {
        if (animatable.hasCustomName() && animatable.getCustomName().getString().equals("ShadowRealmHand")) {
            ResourceLocation shadowTexture = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/shadow_hands.png");
            // Cutout render type with no culling: pixels are either drawn or discarded, and back
            // faces stay visible.
            cir.setReturnValue(RenderType.entityCutoutNoCull(shadowTexture));
        }
    }
}
