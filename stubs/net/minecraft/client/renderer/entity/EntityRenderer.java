// Stand-in for Minecraft's EntityRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the base draws nothing (no name tag, no shadow headless). */
public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
    }

    /** The entity's texture; subclasses name theirs. */
    public ResourceLocation getTextureLocation(T entity) {
        return null;
    }
}
