/*
 * A render layer for player-model renderers. Each frame, if isWearingMask holds, it draws the
 * head-slot item with the HEAD display context. It first moves the pose onto the model's head
 * part, so the item follows the head's turn and tilt.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver.client;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the worn Weaver's Mask item on the wearer's head, following the head pose. */
public class WeaverMaskHeadLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {

    private final ItemInHandRenderer itemInHand;

    public WeaverMaskHeadLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHand) {
        super(parent);
        this.itemInHand = itemInHand;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The slot is read only after isWearingMask passes.
        if (!MaskOfTheWeaverSkill.isWearingMask(entity)) return;
        ItemStack mask = entity.getItemBySlot(EquipmentSlot.HEAD);
        // The push and pop pair keeps these transforms from leaking into the layers drawn after
        // this one.
        pose.pushPose();
        getParentModel().head.translateAndRotate(pose);
        // Moves up a quarter block, turns 180 degrees about Y and scales to 0.625 with Y and Z
        // negated, which flips the head's model space for the item renderer.
        pose.translate(0.0F, -0.25F, 0.0F);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        pose.scale(0.625F, -0.625F, -0.625F);
        // false means the item is not drawn as held in the left hand.
        itemInHand.renderItem(entity, mask, ItemDisplayContext.HEAD, false, pose, buffer, light);
        pose.popPose();
    }
}
