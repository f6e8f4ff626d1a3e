/*
 * Adds a halo layer to every player skin renderer and, each frame, draws it above the head of any
 * player whose skill storage holds Lilith's Covenant. render anchors the pose to the head part,
 * applies a slow tilt and spin, then stacks five copies of one square card. drawFlat draws each
 * card as two opposite-facing quads, and vertex writes each vertex at full opacity and full
 * brightness. Nothing is stored beyond constants.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * A stacked halo hovering above the head of a player who has Lilith's Covenant, following the
 * head pose with a slow drift. Hidden while the player is invisible or while a screen is open.
 */
public class LilithHaloLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation HALO =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/lilith_halo.png");
    /**
     * The card is 1.05 units wide, so its corners sit 0.525 from the centre along each axis.
     */
    private static final float HALO_DIAMETER = 1.05F;
    /**
     * Negative y is upward in model space, so -0.7 lifts the halo above the head pivot.
     */
    private static final float HALO_Y = -0.7F;
    private static final int LAYERS = 5;
    /**
     * Five cards with four steps between them span 0.032 units.
     */
    private static final float LAYER_STEP = 0.008F;

    public LilithHaloLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /**
     * Only player skin renderers receive this layer.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            if (renderer != null) {
                renderer.addLayer(new LilithHaloLayer<>(renderer));
            }
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;
        if (Minecraft.getInstance().screen != null) return;
        // The layer's type allows any living entity, so non-players are filtered out here, before
        // the skill lookup.
        if (!(entity instanceof Player player)) return;
        // Having the skill is enough; mastery of the covenant is not checked.
        if (SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.LILITHS_COVENANT.get().getRegistryName()).isEmpty()) return;
        ModelPart head = getParentModel().head;
        // The light argument goes unused; each vertex carries full-bright light instead.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(HALO));
        pose.pushPose();
        head.translateAndRotate(pose);
        pose.translate(0, HALO_Y, 0);
        // A wider, slower drift than the crown: 3.5° about Z with a period near 180 ticks, and 3°
        // about X near 224 ticks.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(ageInTicks * 0.035F) * 3.5F));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.cos(ageInTicks * 0.028F) * 3.0F));
        // Applied last, so the card spins about its own axis; at 0.35° per tick, one turn takes
        // about 1029 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(ageInTicks * 0.35F));
        for (int k = 0; k < LAYERS; k++) {
            // Each card is drawn in the current pose, then the next is pushed 0.008 down in model
            // space.
            drawFlat(vc, pose.last(), HALO_DIAMETER);
            pose.translate(0, LAYER_STEP, 0);
        }
        // Restores the caller's pose, dropping the head transform and the accumulated layer
        // offsets.
        pose.popPose();
    }

    /**
     * Two quads with the same corners in opposite winding, so the square shows from both above and
     * below.
     */
    private static void drawFlat(VertexConsumer vc, PoseStack.Pose p, float diameter) {
        float r = diameter / 2F;
        vertex(vc, p, -r, 0, -r, 0, 0);
        vertex(vc, p, -r, 0, r, 0, 1);
        vertex(vc, p, r, 0, r, 1, 1);
        vertex(vc, p, r, 0, -r, 1, 0);
        vertex(vc, p, r, 0, -r, 1, 0);
        vertex(vc, p, r, 0, r, 1, 1);
        vertex(vc, p, -r, 0, r, 0, 1);
        vertex(vc, p, -r, 0, -r, 0, 0);
    }

    /**
     * 0xF000F0 is the packed full block and sky light value; the normal is (0,1,0) for both faces.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v) {
        vc.addVertex(p, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(p, 0, 1, 0);
    }
}
