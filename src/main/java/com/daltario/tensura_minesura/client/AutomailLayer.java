package com.daltario.tensura_minesura.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Renders only a player's automail right arm and left leg over their limbs. It copies
 * the pose of the player's parent model and draws only those two parts.
 */
public class AutomailLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * A separate model per layer, so hiding parts never touches the parent model that draws the
     * player.
     */
    private final PlayerModel<AbstractClientPlayer> model;

    public AutomailLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, boolean slim) {
        super(parent);
        this.model = AutomailClient.buildModel(slim);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // No extra layer while invisible.
        if (player.isInvisible()) return;
        if (!AutomailClient.has(player)) return;
        // Copy the parent's pose each frame before hiding parts, so the automail moves with the
        // player's limbs.
        this.getParentModel().copyPropertiesTo(this.model);
        // Visibility is reset every frame, then only the automail arm and leg are shown.
        this.model.setAllVisible(false);
        this.model.rightArm.visible = true;
        this.model.leftLeg.visible = true;
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(AutomailClient.TEXTURE));
        // NO_OVERLAY keeps the automail free of the hurt tint.
        this.model.renderToBuffer(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY);
        // Long sword over the automail right hand/forearm.
        if (AutomailClient.bladeOn(player)) {
            // This layer's right arm carries the copied pose, so the sword follows the
            // third-person swing.
            AutomailClient.renderBlade(poseStack, buffer, packedLight, player, this.model.rightArm);
        }
    }
}
