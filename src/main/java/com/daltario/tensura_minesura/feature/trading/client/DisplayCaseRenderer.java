/*
 * Draws a display case's item above the block, bobbing and spinning on world game time plus the
 * partial tick so the motion stays smooth between ticks; an empty stack draws nothing.
 */
package com.daltario.tensura_minesura.feature.trading.client;

import com.daltario.tensura_minesura.feature.trading.DisplayCaseBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The merchandise floats and spins above the case.
 */
public class DisplayCaseRenderer implements BlockEntityRenderer<DisplayCaseBlockEntity> {

    private final BlockEntityRendererProvider.Context ctx;

    public DisplayCaseRenderer(BlockEntityRendererProvider.Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void render(DisplayCaseBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        ItemStack stack = be.getDisplay();
        if (stack.isEmpty()) {
            return;
        }
        // Without a level, time stays 0 and only the partial tick moves the item.
        long time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        // 0.1 rad per tick gives one bob about every 63 ticks, 0.06 blocks up and down.
        float bob = Mth.sin((time + partial) * 0.1f) * 0.06f;

        pose.pushPose();
        pose.translate(0.5, 1.45 + bob, 0.5);
        // 3 degrees per tick gives one full turn every 120 ticks.
        pose.mulPose(Axis.YP.rotationDegrees((time + partial) * 3f));
        pose.scale(0.6f, 0.6f, 0.6f);
        // Block light is passed through so the item is lit like the case; the push and pop keep
        // these transforms from reaching later draws.
        ctx.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                pose, buffers, be.getLevel(), 0);
        pose.popPose();
    }
}
