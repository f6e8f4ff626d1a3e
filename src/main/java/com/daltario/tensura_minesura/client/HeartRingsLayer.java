package com.daltario.tensura_minesura.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The rings of a player's Blazing and Arcane hearts, drawn around their arms and head.
 * Each set grows with its count: right arm at 1 and 2, left arm at 3 and 4, and a head
 * halo at 5. The rings follow the model's arm and head poses, and are hidden while the
 * player is invisible or while a screen is open.
 */
public class HeartRingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    static final ResourceLocation BLAZING_RING =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/blazing_ring.png");
    static final ResourceLocation BLAZING_BAND =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/blazing_band.png");
    static final ResourceLocation BLAZING_HALO =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/blazing_halo.png");
    static final ResourceLocation ARCANE_RING =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/arcane_ring.png");
    static final ResourceLocation ARCANE_BAND =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/arcane_band.png");
    static final ResourceLocation ARCANE_HALO =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/arcane_halo.png");

    /**
     * Sizes and offsets are in model units from the arm or head pivot. Model y points down, so the
     * smaller ARM_Y_HIGH sits higher up the arm, and the negative HALO_Y lifts the halo above the
     * head.
     */
    private static final float ARM_DIAMETER = 0.52F;
    private static final float ARM_Y_LOW = 0.58F;
    private static final float ARM_Y_HIGH = 0.30F;
    /**
     * Sideways offset from the arm pivot; drawArmSide negates it for the right arm.
     */
    private static final float ARM_X = 0.06F;
    private static final float HALO_DIAMETER = 0.85F;
    private static final float HALO_Y = -0.6F;
    // Half-height (local y) of the band drawn around each arm ring.
    private static final float BAND_HALF_HEIGHT = 0.03F;
    /**
     * 24 segments give 15 degrees per band quad.
     */
    private static final int BAND_SEGMENTS = 24;
    // Radius of the band relative to the ring card's radius.
    private static final float CORE_RATIO = 6.5F / 8.0F;

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/" + name + ".png");
    }

    public HeartRingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The cheap visibility checks run first. A null rings lookup means there is no heart data
        // for this player, so nothing is drawn.
        if (player.isInvisible()) return;
        if (Minecraft.getInstance().screen != null) return; // hidden while any screen is open
        HeartRingsClient.Rings rings = HeartRingsClient.get(player);
        if (rings == null) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Blazing is submitted before arcane, and both sets use the same arm and head positions.
        drawSet(pose, buffer, ageInTicks, rings.blazing(),
                model.rightArm, model.leftArm, model.head,
                BLAZING_RING, BLAZING_BAND, BLAZING_HALO);
        drawSet(pose, buffer, ageInTicks, rings.arcane(),
                model.rightArm, model.leftArm, model.head,
                ARCANE_RING, ARCANE_BAND, ARCANE_HALO);
    }

    private void drawSet(PoseStack pose, MultiBufferSource buffer, float age, int count,
                         ModelPart rightArm, ModelPart leftArm, ModelPart head,
                         ResourceLocation ring, ResourceLocation band, ResourceLocation halo) {
        // A zero or negative count draws nothing and requests no buffers.
        if (count <= 0) return;
        // Separate buffers for the flat ring cards and the band around them, each filled before the next is requested.
        VertexConsumer ringVc = buffer.getBuffer(RenderType.entityTranslucent(ring));
        // With a null band consumer this pass emits only the flat cards; the next pass passes null
        // cards to emit only the bands.
        drawArmSide(pose, ringVc, null, rightArm, HumanoidArm.RIGHT, count, age);
        drawArmSide(pose, ringVc, null, leftArm, HumanoidArm.LEFT, count, age);
        VertexConsumer bandVc = buffer.getBuffer(RenderType.entityTranslucent(band));
        drawArmSide(pose, null, bandVc, rightArm, HumanoidArm.RIGHT, count, age);
        drawArmSide(pose, null, bandVc, leftArm, HumanoidArm.LEFT, count, age);
        // The halo appears only at five or more; counts above five add nothing further.
        if (count >= 5) {
            // Head halo, spinning above the head.
            VertexConsumer haloVc = buffer.getBuffer(RenderType.entityTranslucent(halo));
            pose.pushPose();
            head.translateAndRotate(pose);
            pose.translate(0, HALO_Y, 0);
            // At 0.8 degrees per tick, one full turn takes 450 ticks.
            pose.mulPose(Axis.YP.rotationDegrees(age * 0.8F));
            drawFlat(haloVc, pose.last(), HALO_DIAMETER, 255);
            pose.popPose();
        }
    }

    /** Draws up to two rings on one arm, depending on the count. */
    public static void drawArmSide(PoseStack pose, VertexConsumer ringVc, VertexConsumer bandVc, ModelPart arm,
                                   HumanoidArm side, int count, float age) {
        // The right arm takes rings 1 and 2 and the left arm rings 3 and 4, so any count of 4 or
        // more fills all four.
        boolean low, high;
        if (side == HumanoidArm.RIGHT) {
            low = count >= 1;
            high = count >= 2;
        } else {
            low = count >= 3;
            high = count >= 4;
        }
        // With nothing to draw on this arm, the pose stack is left untouched.
        if (!low && !high) return;
        float x = side == HumanoidArm.RIGHT ? -ARM_X : ARM_X;
        pose.pushPose();
        // Follow the animated arm pose.
        arm.translateAndRotate(pose);
        // The lower ring spins one way and the upper ring the other, each with a slight wobble.
        if (low) armRing(pose, ringVc, bandVc, x, ARM_Y_LOW, age, 0);
        if (high) armRing(pose, ringVc, bandVc, x, ARM_Y_HIGH, age, 1);
        pose.popPose();
    }

    private static void armRing(PoseStack pose, VertexConsumer ringVc, VertexConsumer bandVc,
                                float x, float y, float age, int idx) {
        pose.pushPose();
        pose.translate(x, y, 0);
        // The lower ring turns 2.2 degrees per tick, about 164 ticks per turn; the upper turns
        // -1.8, 200 ticks per turn.
        pose.mulPose(Axis.YP.rotationDegrees(age * (idx == 0 ? 2.2F : -1.8F)));
        // The tilt about X is at most 4 degrees, with a period of about 105 ticks; the 2-radian
        // phase offset keeps the two rings out of step.
        pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(age * 0.06F + idx * 2F) * 4F));
        drawSolidRing(pose, ringVc, bandVc, ARM_DIAMETER);
        pose.popPose();
    }

    /**
     * A wider dim glow card, the ring card itself, and a double-sided band of
     * {@link #BAND_SEGMENTS} quads around it.
     */
    private static void drawSolidRing(PoseStack pose, VertexConsumer ringVc, VertexConsumer bandVc, float diameter) {
        PoseStack.Pose p = pose.last();
        if (ringVc != null) {
            // The glow card is 1.2 times wider, 0.624 for arm rings, at alpha 110 of 255, about 43
            // percent.
            drawFlat(ringVc, p, diameter * 1.2F, 110);
            drawFlat(ringVc, p, diameter, 255);
        }
        if (bandVc == null) return;
        // For arm rings, 0.52 / 2 × 0.8125 = 0.21125, inside the card's 0.26 half-width.
        float r = diameter / 2F * CORE_RATIO;
        for (int k = 0; k < BAND_SEGMENTS; k++) {
            float a0 = (float) (2 * Math.PI * k / BAND_SEGMENTS);
            float a1 = (float) (2 * Math.PI * (k + 1) / BAND_SEGMENTS);
            float x0 = Mth.cos(a0) * r, z0 = Mth.sin(a0) * r;
            float x1 = Mth.cos(a1) * r, z1 = Mth.sin(a1) * r;
            // v runs from 0 at the lower edge to 1 at the upper edge; u wraps the texture four times around.
            float u0 = k * 4F / BAND_SEGMENTS, u1 = (k + 1) * 4F / BAND_SEGMENTS;
            // Each segment is emitted twice, the second time in reverse vertex order, so both
            // windings of the quad are present.
            vertex(bandVc, p, x0, -BAND_HALF_HEIGHT, z0, u0, 0, 255);
            vertex(bandVc, p, x0, BAND_HALF_HEIGHT, z0, u0, 1, 255);
            vertex(bandVc, p, x1, BAND_HALF_HEIGHT, z1, u1, 1, 255);
            vertex(bandVc, p, x1, -BAND_HALF_HEIGHT, z1, u1, 0, 255);
            vertex(bandVc, p, x1, -BAND_HALF_HEIGHT, z1, u1, 0, 255);
            vertex(bandVc, p, x1, BAND_HALF_HEIGHT, z1, u1, 1, 255);
            vertex(bandVc, p, x0, BAND_HALF_HEIGHT, z0, u0, 1, 255);
            vertex(bandVc, p, x0, -BAND_HALF_HEIGHT, z0, u0, 0, 255);
        }
    }

    /** A flat, double-sided square card in the local XZ plane. */
    private static void drawFlat(VertexConsumer vc, PoseStack.Pose p, float diameter, int alpha) {
        // A square with side equal to the diameter, with the whole texture mapped across it.
        float r = diameter / 2F;
        vertex(vc, p, -r, 0, -r, 0, 0, alpha);
        vertex(vc, p, -r, 0, r, 0, 1, alpha);
        vertex(vc, p, r, 0, r, 1, 1, alpha);
        vertex(vc, p, r, 0, -r, 1, 0, alpha);
        // The same corners in reverse order form the second face.
        vertex(vc, p, r, 0, -r, 1, 0, alpha);
        vertex(vc, p, r, 0, r, 1, 1, alpha);
        vertex(vc, p, -r, 0, r, 0, 1, alpha);
        vertex(vc, p, -r, 0, -r, 0, 0, alpha);
    }

    /**
     * Light is fixed at 0xF000F0, full block and sky light, so the cards stay bright in the dark.
     * Every normal points up along local y.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int alpha) {
        vc.addVertex(p, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(p, 0, 1, 0);
    }
}
