/*
 * Adds a translucent halo layer to every player skin renderer and to the clone renderer, and each
 * frame draws it above the model's head for entities that pass the skill or item check. render
 * anchors the pose to the head part, applies a slow wobble and spin, then stacks six copies of one
 * square card. drawFlat emits each card as two opposite-facing quads, and vertex writes every
 * vertex at full opacity and full brightness. onAddLayers must run during the renderer layer
 * event; the layer keeps no state beyond its constants and derives everything from the entity and
 * ageInTicks.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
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
 * A stacked, slowly spinning halo above the head of a player with Ultimate Great Sage or a
 * mastered Heaven's Fool, and of clones holding the Ruyi Jingu Bang. Follows the head pose
 * and is hidden while the entity is invisible or while a screen is open.
 */
public class HeavensCrownLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {

    /**
     * Reuses the blazing halo texture, so this crown and the heart-ring halo draw the same image.
     */
    private static final ResourceLocation HALO =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/entity/blazing_halo.png");
    private static final float HALO_DIAMETER = 0.85F;
    /**
     * Model-space y points down, so a negative offset lifts the card above the head pivot.
     */
    private static final float HALO_Y = -0.66F;
    private static final int CROWN_LAYERS = 6;
    /**
     * Added after each card; six cards span 5 × 0.009 = 0.045 units, so they read as one thin
     * slab.
     */
    private static final float CROWN_STEP = 0.009F;

    public HeavensCrownLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /**
     * Attaches one layer per player skin model; a skin with no renderer is skipped.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            if (renderer != null) {
                renderer.addLayer(new HeavensCrownLayer<>(renderer));
            }
        }
        // The unchecked cast is needed because getRenderer is typed for any entity; a null result
        // simply leaves clones without the layer.
        LivingEntityRenderer<CloneEntity, ?> cloneRenderer =
                (LivingEntityRenderer<CloneEntity, ?>) event.getRenderer(HumanEntityTypes.CLONE.get());
        if (cloneRenderer != null) {
            // Clones are crowned while holding the Ruyi Jingu Bang.
            addToClone(cloneRenderer);
        }
    }

    /**
     * Raw types let the layer be built on a renderer whose model type is a wildcard, skipping the
     * compile-time PlayerModel bound that render relies on when it reads the head part.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addToClone(LivingEntityRenderer renderer) {
        renderer.addLayer(new HeavensCrownLayer<>(renderer));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The cheap checks come first, so the skill lookup in shouldCrown only runs for visible
        // entities with no screen open.
        if (entity.isInvisible()) return;
        if (Minecraft.getInstance().screen != null) return; // hidden while any screen is open
        if (!shouldCrown(entity)) return;
        ModelPart head = getParentModel().head;
        // The light argument is ignored; every vertex carries its own full-bright value.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(HALO));
        pose.pushPose();
        // Moves the origin to the head pivot and applies the head's rotation, so the crown turns
        // and nods with the head.
        head.translateAndRotate(pose);
        pose.translate(0, HALO_Y, 0);
        // Slow wobble and spin.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(ageInTicks * 0.07F) * 1.5F));
        // The tilts are applied before the spin, so the card spins about its own axis inside the
        // tilted frame: 1.5° about Z every ~90 ticks (2π/0.07) and 1° about X every ~126 ticks
        // (2π/0.05).
        pose.mulPose(Axis.XP.rotationDegrees(Mth.cos(ageInTicks * 0.05F) * 1.0F));
        // At 0.8 degrees per tick, one full turn takes 450 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(ageInTicks * 0.8F));
        // Stack several copies of the card, each slightly lower than the last.
        for (int k = 0; k < CROWN_LAYERS; k++) {
            // pose.last() is re-read on each pass so the card picks up the offset added by the
            // previous iteration.
            drawFlat(vc, pose.last(), HALO_DIAMETER);
            // Positive y is downward in model space, and these offsets build up until popPose.
            pose.translate(0, CROWN_STEP, 0);
        }
        pose.popPose();
    }

    /** Clones holding the staff, or players with Ultimate Great Sage or a mastered Heaven's Fool. */
    private static boolean shouldCrown(LivingEntity e) {
        // Clones are judged only by their main-hand item, never by skills, and this check runs
        // before the player check.
        if (e instanceof CloneEntity) {
            return RuyiJinguBangItem.isStaff(e.getMainHandItem());
        }
        if (e instanceof Player p) {
            SkillStorage skills = SkillAPI.getSkillsFrom(p);
            // Having Ultimate Great Sage is enough, mastered or not.
            if (skills.getSkill(UltimateSkills.ULTIMATE_GREAT_SAGE.get().getRegistryName()).isPresent()) {
                return true;
            }
            // Heaven's Fool counts only when mastered; an absent skill yields false.
            return skills.getSkill(UniqueSkills.HEAVENS_FOOL.get().getRegistryName())
                    .map(s -> s.isMastered(p)).orElse(false);
        }
        // No other living entity is ever crowned.
        return false;
    }

    /** A flat, double-sided square card in the local XZ plane. */
    private static void drawFlat(VertexConsumer vc, PoseStack.Pose p, float diameter) {
        float r = diameter / 2F;
        // The first four vertices form one quad and the last four repeat the corners in reverse
        // winding, so one face shows from each side under back-face culling; the UVs map the whole
        // texture onto the square.
        vertex(vc, p, -r, 0, -r, 0, 0);
        vertex(vc, p, -r, 0, r, 0, 1);
        vertex(vc, p, r, 0, r, 1, 1);
        vertex(vc, p, r, 0, -r, 1, 0);
        vertex(vc, p, r, 0, -r, 1, 0);
        vertex(vc, p, r, 0, r, 1, 1);
        vertex(vc, p, -r, 0, r, 0, 1);
        vertex(vc, p, -r, 0, -r, 0, 0);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v) {
        // 0xF000F0 is the packed full block and sky light value, so the halo ignores world
        // lighting; both faces share an upward normal.
        vc.addVertex(p, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(p, 0, 1, 0);
    }
}
