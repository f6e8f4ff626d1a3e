/*
 * Supplies a translucent entity RenderType per texture that draws through a shader registered
 * during RegisterShadersEvent. The registration callback stores the loaded shader in a static
 * field, which the render types read through a supplier each time they set up.
 */
package com.daltario.tensura_minesura.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Provides a translucent {@link RenderType} that draws entities through the mod's
 * grayscale shader.
 */
public final class ShadowRenderType {
    /**
     * Null until the registration callback in onRegisterShaders assigns it.
     */
    private static ShaderInstance shadowShader;

    /**
     * The supplier reads the field at draw time, so render types built before the shader loads
     * still pick it up.
     */
    private static final RenderStateShard.ShaderStateShard SHADOW_SHADER_SHARD = new RenderStateShard.ShaderStateShard(() -> shadowShader);

    /**
     * memoize caches one RenderType per texture. The arguments set a 1536-byte buffer, crumbling
     * support and sorting on upload, and createCompositeState(true) enables outlines.
     */
    private static final Function<ResourceLocation, RenderType> SHADOW = Util.memoize(texture -> RenderType.create(
            "tensura_minesura:shadow_grayscale",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            true,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(SHADOW_SHADER_SHARD)
                    .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                    .createCompositeState(true)
    ));

    private ShadowRenderType() {
    }

    /** Grayscale, translucent entity render type sampling the given texture. */
    public static RenderType shadowGrayscale(ResourceLocation texture) {
        return SHADOW.apply(texture);
    }

    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "shadow_grayscale"),
                            DefaultVertexFormat.NEW_ENTITY),
                    shader -> shadowShader = shader);
        } catch (IOException exception) {
            // The checked IOException is rethrown unchecked, so a failed shader load aborts
            // registration instead of leaving the field null.
            throw new RuntimeException("Failed to load the shadow grayscale shader", exception);
        }
    }
}
