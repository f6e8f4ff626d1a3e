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
 * The Wonder Born halo: a small flat disc lying in the horizontal plane
 * just above the player's head, drawn with the halo icon. It's only
 * rendered for players that have Wonder Born. Transparent pixels of the
 * icon become holes, so a plain square quad shows a ring shape.
 */
public class WonderHaloLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation HALO = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "textures/entity/wonder_halo.png");

    // Halo size in blocks and its height relative to the head origin
    // (model space, negative Y is up).
    private static final float HALO_DIAMETER = 0.95F; // blocks
    /**
     * In model space negative Y is up, so this places the halo above the head.
     */
    private static final float HALO_Y = -0.70F; // locked height above the head origin

    // Several discs stacked a little apart along the vertical axis so the
    // halo has some thickness instead of being an infinitely thin plane.
    private static final int LAYERS = 5;
    /**
     * Layers sit at offsets 0..0.032, moving toward +Y (down). The translate after the last layer
     * is discarded by popPose.
     */
    private static final float LAYER_STEP = 0.008F;

    public WonderHaloLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            // Adds the layer to every player skin model that has a renderer.
            if (renderer != null) {
                renderer.addLayer(new WonderHaloLayer<>(renderer));
            }
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Cheap checks run first. The skill lookup only happens for visible players.
        if (entity.isInvisible()) {
            return;
        }
        // Hide entirely while any GUI screen is open.
        if (net.minecraft.client.Minecraft.getInstance().screen != null) {
            return;
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        // Only players who have Wonder Born show the halo.
        var skills = SkillAPI.getSkillsFrom(player);
        if (skills.getSkill(UniqueSkills.WONDER_BORN.get().getRegistryName()).isEmpty()) {
            return;
        }

        // Attach to the head so it rides along with head yaw/pitch movement.
        ModelPart head = getParentModel().head;

        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(HALO));
        pose.pushPose();
        // Applying the head transform first makes the halo follow head yaw and pitch.
        head.translateAndRotate(pose);
        pose.translate(0F, HALO_Y, 0F);
        // One common tilt for the disc. A slow, barely-perceptible motion
        // (small amplitude + slow period) so it never looks 'quick'.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(ageInTicks * 0.035F) * 3.5F));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.cos(ageInTicks * 0.028F) * 3.0F));
        // Slow steady spin around the vertical axis.
        pose.mulPose(Axis.YP.rotationDegrees(ageInTicks * 0.35F));
        for (int k = 0; k < LAYERS; k++) {
            drawFlat(vc, pose.last(), HALO_DIAMETER);
            pose.translate(0F, LAYER_STEP, 0F); // vertical gap between stacked discs
        }
        pose.popPose();
    }

    /**
     * Emit a double-sided square disc on the XZ plane (normal +Y), with `v=0`
     * mapped to -Z.
     */
    private static void drawFlat(VertexConsumer vc, PoseStack.Pose p, float diameter) {
        float r = diameter / 2F;
        // Front face.
        vertex(vc, p, -r, 0F, -r, 0F, 0F);
        vertex(vc, p, -r, 0F, r, 0F, 1F);
        vertex(vc, p, r, 0F, r, 1F, 1F);
        vertex(vc, p, r, 0F, -r, 1F, 0F);
        // Back face: same quad with reversed winding.
        vertex(vc, p, r, 0F, -r, 1F, 0F);
        vertex(vc, p, r, 0F, r, 1F, 1F);
        vertex(vc, p, -r, 0F, r, 0F, 1F);
        vertex(vc, p, -r, 0F, -r, 0F, 0F);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v) {
        // 0xF000F0 is full block and sky light, so the halo ignores the incoming light value and
        // stays bright in darkness.
        vc.addVertex(p, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(p, 0F, 1F, 0F);
    }
}
