/*
 * Makes fading entities draw semi-transparent by swapping their render type and lowering the alpha
 * of the model colour. getRenderType works out the fade alpha and stores it in a per-thread slot.
 * The later renderToBuffer call within the same render reads it back, so the two hooks depend on
 * that order and on running on one thread.
 */
package com.daltario.tensura_minesura.mixin.client;

import com.daltario.tensura_minesura.client.ShadowRenderType;
import com.daltario.tensura_minesura.client.SpiritTransparency;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renders entities with a fade alpha semi-transparent, and Shadow Clones with a translucent
 * grayscale render type, by swapping the render type and applying the alpha to the model colour.
 */
@Mixin(value = LivingEntityRenderer.class, remap = false)
public abstract class SpiritTransparencyMixin {

    /**
     * Holds the alpha of the entity being drawn between the two hooks; 0 means no fade.
     */
    @Unique
    private static final ThreadLocal<Integer> tensura_minesura$alpha = ThreadLocal.withInitial(() -> 0);

    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void tensura_minesura$spiritRenderType(LivingEntity entity, boolean bodyVisible,
                                                   boolean translucent, boolean glowing,
                                                   CallbackInfoReturnable<RenderType> cir) {
        int alpha = SpiritTransparency.fadeAlpha(entity);
        tensura_minesura$alpha.set(alpha); // read by the renderToBuffer colour modifier below
        // The alpha is stored before this early return so that an entity without fade resets it to
        // 0 and does not inherit the previous entity's value.
        if (alpha <= 0 || !bodyVisible || translucent) return;
        ResourceLocation texture = ((LivingEntityRenderer) (Object) this).getTextureLocation(entity);
        if (SpiritTransparency.isShadowClone(entity)) {
            cir.setReturnValue(ShadowRenderType.shadowGrayscale(texture));
        } else {
            cir.setReturnValue(RenderType.itemEntityTranslucentCull(texture));
        }
    }

    @ModifyArg(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"),
            index = 4)
    private int tensura_minesura$spiritAlpha(int color) {
        int alpha = tensura_minesura$alpha.get();
        // Only a plain opaque white colour (-1, all bits set) is changed, so a colour the renderer
        // has already tinted or faded keeps its own alpha.
        return (alpha > 0 && color == -1) ? SpiritTransparency.applyAlpha(color, alpha) : color;
    }
}
