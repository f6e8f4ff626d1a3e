/*
 * Replaces Tensura's entity-analysis overlay with a veiled panel when the analysed entity wears
 * the Weaver's mask. Shadowed fields and methods give access to OverlayHandler's graphics context,
 * font, fade opacity and panel texture. The hook draws the empty panel first. Once the opacity
 * passes one half, it adds a scrambled placeholder and a translated subtitle in a pulsing colour.
 * It then cancels the handler's own rendering. Unmasked entities are drawn as usual.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;

import io.github.manasmods.tensura.handler.client.OverlayHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OverlayHandler.class)
public abstract class OverlayAnalysisMixin {
    /**
     * These shadow fields read the handler's own static state, so they must hold values set by the
     * handler before this hook draws.
     */
    @Shadow(remap = false) private static GuiGraphics graphics;
    @Shadow(remap = false) private static Font font;
    @Shadow(remap = false) private static float analysisOpacity;
    @Shadow(remap = false) @Final private static ResourceLocation ENTITY_ANALYSIS;

    /**
     * The shadow method bodies never run. Mixin links the calls to the target class's real
     * methods.
     */
    @Shadow(remap = false) public static boolean isLeftSide(int slot) { throw new AssertionError(); }
    @Shadow(remap = false) private static void renderWithFlipping(ResourceLocation texture, float x, float y,
                                                                  int renderWidth, int renderHeight,
                                                                  float opacity, boolean shouldFlip) {
        throw new AssertionError();
    }

    @Inject(method = "renderEntityAnalysis", at = @At("HEAD"), cancellable = true, remap = false)
    private static void weaver$veilAnalysis(LivingEntity living, CallbackInfo ci) {
        if (!MaskOfTheWeaverSkill.isWearingMask(living)) return;

        // Draws the bare panel at the origin, 95 by 156, mirrored according to isLeftSide(3).
        renderWithFlipping(ENTITY_ANALYSIS, 0, 0, 95, 156, analysisOpacity, isLeftSide(3));

        // At an opacity of one half or below, only the panel is drawn.
        if (analysisOpacity > 0.5F) {
            // The pulse runs from 0 to 1 along a sine wave with a period of about 2513 ms (2π ×
            // 400).
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 400.0));
            // As the pulse goes from 0 to 1, red spans 0x80 to 0xD0, green spans 0x20 to 0x40 and
            // blue spans 0xB0 to 0xF0.
            int r = (int) (0x80 + pulse * 0x50);
            int g = (int) (0x20 + pulse * 0x20);
            int b = (int) (0xB0 + pulse * 0x40);
            // The alpha byte is fixed at 0xFF, so the text stays opaque while the panel fades.
            int argb = 0xFF000000 | (r << 16) | (g << 8) | b;

            MutableComponent scrambled = Component.literal("? ? ?").withStyle(ChatFormatting.OBFUSCATED);
            // Centred within the 95-pixel panel by integer division. For example, text 31 pixels
            // wide starts at x = 32.
            graphics.drawString(font, scrambled, (95 - font.width(scrambled)) / 2, 60, argb, true);

            MutableComponent subtitle = Component.translatable("skill.tensura_minesura.analysis_veiled")
                    .withStyle(ChatFormatting.ITALIC);
            graphics.drawString(font, subtitle, (95 - font.width(subtitle)) / 2, 80, argb, true);
        }

        // Cancelled after drawing, so for masked entities the handler's normal analysis rendering
        // never runs.
        ci.cancel();
    }
}
