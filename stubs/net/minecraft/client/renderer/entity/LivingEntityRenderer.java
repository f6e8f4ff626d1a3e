// Stand-in for Minecraft's LivingEntityRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a living entity with a model and its layers: poses the model (setupAnim) and runs
 * every layer; the vertices go nowhere headless.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<T, M>> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
        poseStack.pushPose();
        scale(entity, poseStack, partialTick);
        float age = entity.tickCount + partialTick;
        // Limb swing, swing amount and head yaw are always 0 here, unlike Minecraft, which derives
        // them from the entity's walk animation and head rotation.
        model.setupAnim(entity, 0.0F, 0.0F, age, 0.0F, entity.getXRot());
        // Translucent and glowing are always false here, so no see-through or outline type is ever
        // chosen, unlike Minecraft.
        RenderType type = getRenderType(entity, !entity.isInvisible(), false, false);
        if (type != null) {
            model.renderToBuffer(poseStack, buffer.getBuffer(type), packedLight, 0, -1);
        }
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTick, age, 0.0F, entity.getXRot());
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) return RenderType.itemEntityTranslucentCull(getTextureLocation(entity));
        return bodyVisible ? RenderType.entityCutoutNoCull(getTextureLocation(entity)) : null;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }
}
