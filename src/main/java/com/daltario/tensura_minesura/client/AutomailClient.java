/*
 * Keeps a per-player automail state keyed by UUID, set by update and read by has and bladeOn.
 * onAddLayers attaches one AutomailLayer per player skin model. onRenderArm draws the first-person
 * right arm from a cached model, then calls renderBlade, which AutomailLayer also calls, so both
 * views place the sword the same way.
 */
package com.daltario.tensura_minesura.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.manasmods.tensura.registry.item.TensuraToolItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

/**
 * Client side of Automail: tracks which players have it and whether their blade is
 * out, adds the automail render layer to the player renderers and draws the
 * automail right arm in first person. An iron long sword is held over the automail
 * right hand/forearm while the blade is out.
 */
public class AutomailClient {
    public record LimbState(boolean automail, boolean blade) { }
    private static final Map<UUID, LimbState> LIMBS = new ConcurrentHashMap<>();
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "textures/entity/automail.png");

    /**
     * Turning automail off drops the entry instead of storing a false state, so has only needs to
     * check map membership. Turning it on replaces any entry, which updates the blade flag.
     */
    public static void update(UUID uuid, boolean on, boolean blade) {
        if (!on) {
            LIMBS.remove(uuid);
        } else {
            LIMBS.put(uuid, new LimbState(true, blade));
        }
    }
    public static boolean has(AbstractClientPlayer player) { return LIMBS.containsKey(player.getUUID()); }
    public static boolean bladeOn(AbstractClientPlayer player) {
        LimbState s = LIMBS.get(player.getUUID());
        // Players with no entry, because they were never updated or were switched off, report no
        // blade.
        return s != null && s.blade;
    }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                // The slim flag lets the layer build a model whose arm width matches that skin.
                renderer.addLayer(new AutomailLayer(renderer, skin == PlayerSkin.Model.SLIM));
            }
        }
    }

    private static PlayerModel<AbstractClientPlayer> fpWide;
    private static PlayerModel<AbstractClientPlayer> fpSlim;

    /**
     * Each first-person model is built on first use and reused for every later frame, one per arm
     * width.
     */
    private static PlayerModel<AbstractClientPlayer> fpModel(boolean slim) {
        if (slim) {
            if (fpSlim == null) fpSlim = buildModel(true);
            return fpSlim;
        }
        if (fpWide == null) fpWide = buildModel(false);
        return fpWide;
    }

    static PlayerModel<AbstractClientPlayer> buildModel(boolean slim) {
        // The 0.3 cube deformation inflates every box slightly, so the automail sits just outside
        // the player's own skin.
        return new PlayerModel<>(
                LayerDefinition.create(
                        PlayerModel.createMesh(
                                new CubeDeformation(0.3F), slim), 64, 64).bakeRoot(), slim);
    }

    // Draw the automail right arm in the first-person hand, which the render layer does not cover.
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        // Only the right arm is automail, so left-hand renders and players without automail are
        // left untouched.
        if (event.getArm() != HumanoidArm.RIGHT || !has(player)) return;
        PlayerModel<AbstractClientPlayer> fp = fpModel(player.getSkin().model() == PlayerSkin.Model.SLIM);
        fp.setAllVisible(false);
        fp.rightArm.visible = true;
        // The cached model keeps these flags between calls, so they are cleared before setupAnim
        // to give a standing, unswung, adult pose whatever the player is doing.
        fp.attackTime = 0.0F;
        fp.swimAmount = 0.0F;
        fp.crouching = false;
        fp.riding = false;
        fp.young = false;
        fp.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // Cancels the pitch that setupAnim gives the arm, so the arm lines up with the hand's pose
        // stack.
        fp.rightArm.xRot = 0.0F;
        VertexConsumer vc = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        fp.rightArm.render(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        if (bladeOn(player)) {
            renderBlade(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player, fp.rightArm);
        }
    }

    private static ItemStack blade;
    /**
     * One ItemStack is created lazily and reused for each blade render.
     */
    private static ItemStack blade() {
        if (blade == null) {
            blade = new ItemStack(TensuraToolItems.IRON_LONG_SWORD.get());
        }
        return blade;
    }

    /**
     * Hold a vanilla-rendered long sword over the automail hand, positioned and
     * rotated relative to the right arm.
     */
    public static void renderBlade(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player, ModelPart rightArm) {
        poseStack.pushPose();
        // Moves into the arm's own space, so the offsets and rotations below follow the arm as it
        // moves.
        rightArm.translateAndRotate(poseStack);
        // Shifts 0.55 along the arm's Y axis and 0.06 back along X, then yaws 90 and rolls 40
        // degrees, and scales width to 0.8 against 0.9 on the other axes.
        poseStack.translate(-0.06D, 0.55D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(40.0F));
        poseStack.scale(0.8F, 0.9F, 0.9F);
        // NONE applies no display-context transform, so the pose built above alone decides where
        // the sword sits.
        Minecraft.getInstance().getItemRenderer().renderStatic(blade(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, poseStack, buffer, player.level(), 0);
        // Popping restores the caller's pose stack, which the layer keeps using after this call.
        poseStack.popPose();
    }
}
