/*
 * Keeps each player's blazing and arcane ring counts by UUID, set through update and read through
 * get. onAddLayers adds a HeartRingsLayer to every player skin renderer. onRenderArm poses a
 * cached plain player model neutrally, picks the arm being rendered and draws each ring type in
 * two passes through HeartRingsLayer.drawArmSide.
 */
package com.daltario.tensura_minesura.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

/**
 * Client side of the heart rings: tracks each player's blazing and arcane ring
 * counts, adds the ring render layer to the player renderers and draws the rings
 * on the arm in first person.
 */
public class HeartRingsClient {
    public record Rings(int blazing, int arcane) {}

    private static final Map<UUID, Rings> RINGS = new ConcurrentHashMap<>();

    public static void update(UUID uuid, int blazing, int arcane) {
        // An entry exists only while at least one count is positive: update(uuid, 0, 2) stores
        // Rings(0, 2), while update(uuid, 0, 0) or negative counts remove it.
        if (blazing <= 0 && arcane <= 0) {
            RINGS.remove(uuid);
        } else {
            RINGS.put(uuid, new Rings(blazing, arcane));
        }
    }
    /**
     * Returns null for players with no rings, which onRenderArm treats as nothing to draw.
     */
    public static Rings get(AbstractClientPlayer player) { return RINGS.get(player.getUUID()); }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                // Unlike the automail layer, this layer is not given a slim flag.
                renderer.addLayer(new HeartRingsLayer(renderer));
            }
        }
    }

    private static PlayerModel<AbstractClientPlayer> fpWide;
    private static PlayerModel<AbstractClientPlayer> fpSlim;

    /**
     * Each model is built on first use and reused afterwards, one per arm width.
     */
    private static PlayerModel<AbstractClientPlayer> fpModel(boolean slim) {
        if (slim) return fpSlim != null ? fpSlim : (fpSlim = build(true));
        return fpWide != null ? fpWide : (fpWide = build(false));
    }

    private static PlayerModel<AbstractClientPlayer> build(boolean slim) {
        // With no cube deformation, this model's arms match the skin's arms exactly.
        return new PlayerModel<>(LayerDefinition.create(
                PlayerModel.createMesh(
                        CubeDeformation.NONE, slim), 64, 64).bakeRoot(), slim);
    }

    /** First person: draw the rings over the rendered hand. */
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        Rings rings = get(player);
        if (rings == null) return;
        HumanoidArm side = event.getArm();
        PlayerModel<AbstractClientPlayer> fp = fpModel(player.getSkin().model() == PlayerSkin.Model.SLIM);
        fp.setAllVisible(false);
        // Reset to a neutral pose before placing the rings on the arm.
        fp.attackTime = 0.0F;
        fp.swimAmount = 0.0F;
        fp.crouching = false;
        fp.riding = false;
        fp.young = false;
        // Zero limb swing, age and head angles make setupAnim put the arm in its rest position.
        fp.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // Either hand can carry rings, so the part is chosen by the side being rendered.
        ModelPart arm = side == HumanoidArm.RIGHT ? fp.rightArm : fp.leftArm;
        // Clearing the pitch that setupAnim set keeps the rings aligned with the first-person
        // hand.
        arm.xRot = 0.0F;
        // Only whole ticks, with no partial tick, are passed as the age.
        float age = player.tickCount;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        event.getPackedLight();
        drawSideFP(pose, buffer, arm, side, rings.blazing(), age, HeartRingsLayer.BLAZING_RING, HeartRingsLayer.BLAZING_BAND);
        drawSideFP(pose, buffer, arm, side, rings.arcane(), age, HeartRingsLayer.ARCANE_RING, HeartRingsLayer.ARCANE_BAND);
    }

    private static void drawSideFP(PoseStack pose, MultiBufferSource buffer,
                                   ModelPart arm, HumanoidArm side,
                                   int count, float age, ResourceLocation ring, ResourceLocation band) {
        // A zero count skips that type, so a player with three blazing and no arcane rings gets
        // only the blazing draw.
        if (count <= 0) return;
        // The ring and band textures each get their own translucent render type. Each drawArmSide
        // call receives only one of the two consumers, with the other passed as null.
        RenderType type = RenderType.entityTranslucent(ring);
        VertexConsumer ringVc = buffer.getBuffer(type);
        HeartRingsLayer.drawArmSide(pose, ringVc, null, arm, side, count, age);
        VertexConsumer bandVc = buffer.getBuffer(RenderType.entityTranslucent(band));
        HeartRingsLayer.drawArmSide(pose, null, bandVc, arm, side, count, age);
    }
}
