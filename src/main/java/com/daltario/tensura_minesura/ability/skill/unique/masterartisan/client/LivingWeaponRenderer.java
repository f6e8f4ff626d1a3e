/*
 * Draws a living weapon entity as its weapon item, with no model of its own. render picks one of
 * three poses in priority order: planted, drawing a bow, or a bobbing spin that lunges during a
 * swing. An empty weapon stack draws nothing. Each pose wraps its transforms in a push/pop pair,
 * so the base renderer afterward gets the pose stack unchanged.
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan.client;

import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.LivingWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Client renderer for {@link LivingWeaponEntity} — draws the entity's weapon item either
 * planted, aiming a bow, or spinning in place.
 */
public class LivingWeaponRenderer extends EntityRenderer<LivingWeaponEntity> {

    /**
     * Taken from the renderer context once and reused for every frame.
     */
    private final ItemRenderer itemRenderer;

    public LivingWeaponRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.getItemRenderer();
        this.shadowRadius = 0.3f;
    }

    @Override
    public void render(LivingWeaponEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getWeapon();
        if (!stack.isEmpty()) {
            // Planted takes priority even while a bow is in use, and using a non-bow item falls
            // through to the spin.
            if (entity.isPlanted()) {
                renderPlanted(entity, stack, poseStack, buffer, packedLight);
            } else if (entity.isUsingItem() && stack.getItem() instanceof BowItem) {
                renderAiming(entity, stack, poseStack, buffer, packedLight);
            } else {
                renderSpin(entity, stack, partialTick, poseStack, buffer, packedLight);
            }
        }
        // The base render runs even when the stack is empty.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Planted: oriented by the entity's yaw and pitch. */
    private void renderPlanted(LivingWeaponEntity entity, ItemStack stack, PoseStack poseStack,
                               MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.0, 1.1, 0.0);
        // 180 minus yaw turns the item to face the entity's heading; each later rotation applies
        // in the already-rotated frame, so pitch tilts along that heading and the 135 degree roll
        // then lays the item diagonally.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entity.getYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(135.0f));
        poseStack.scale(1.4f, 1.4f, 1.4f);
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
    }

    /**
     * Aiming a bow: held in front along the entity's facing, drawn with the
     * third-person right-hand transform.
     */
    private void renderAiming(LivingWeaponEntity entity, ItemStack stack, PoseStack poseStack,
                              MultiBufferSource buffer, int packedLight) {
        float yaw = entity.getYRot();
        float pitch = entity.getXRot();

        poseStack.pushPose();
        // Bow out in front of the body, following the entity's yaw and pitch.
        poseStack.translate(0.0, 1.2, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        // This offset comes after the rotations, so it is measured in the entity's facing frame:
        // 0.3 to the side, 0.1 down and 0.5 forward.
        poseStack.translate(0.3, -0.1, 0.5);

        // Turn the bow sideways for the third-person grip.
        poseStack.mulPose(Axis.YP.rotationDegrees(-90.0f));

        poseStack.scale(1.3f, 1.3f, 1.3f);
        // The model is resolved with the entity as holder, so item overrides that read the holder,
        // such as a bow's pull, can apply.
        BakedModel model = this.itemRenderer.getModel(stack, entity.level(), entity, entity.getId());
        this.itemRenderer.render(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, poseStack,
                buffer, packedLight, OverlayTexture.NO_OVERLAY, model);
        poseStack.popPose();
    }

    /** Orbit: tumbling weapon with a slashing spin while swinging. */
    private void renderSpin(LivingWeaponEntity entity, ItemStack stack, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffer, int packedLight) {
        int swing = entity.getSwing();
        // Swing progress over a 6-tick window.
        float prog = swing <= 0 ? 0.0f : Mth.clamp((swing - partialTick) / LivingWeaponEntity.SWING_TICKS, 0.0f, 1.0f);
        // Sine of prog times pi is 0 at both ends of the swing, so the weapon starts and ends in
        // its resting pose without a jump.
        float arc = Mth.sin(prog * Mth.PI);

        // Vertical bob of plus or minus 0.1 with a period of about 42 ticks (2 pi / 0.15).
        float bob = Mth.sin((entity.tickCount + partialTick) * 0.15f) * 0.1f;
        float spin = (entity.tickCount + partialTick) * 5.0f + arc * 240.0f; // whips forward while swinging
        float thrust = arc * 0.4f;            // pushes outward while swinging
        float canted = arc * 40.0f;
        float scale = 1.4f + arc * 0.25f;     // grows slightly while swinging

        poseStack.pushPose();
        poseStack.translate(0.0, 1.2 + bob, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        // Because it follows the yaw rotation, the thrust pushes along the current spin direction,
        // outward from the centre.
        poseStack.translate(0.0, 0.0, thrust);
        poseStack.mulPose(Axis.XP.rotationDegrees(canted));
        poseStack.mulPose(Axis.ZP.rotationDegrees(135.0f));
        poseStack.scale(scale, scale, scale);
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(LivingWeaponEntity entity) {
        // Required by EntityRenderer; the item is drawn with its own model textures.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
