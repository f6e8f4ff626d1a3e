/*
 * Renders the baby entity with a player-shaped model, scaled per entity on top of the parent
 * renderer's scaling and wearing the father's skin when that player is loaded in the client level.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg.client;

import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregBabyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;
import io.github.manasmods.tensura.client.entity.human.PlayerLikeRenderer;

import java.util.UUID;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class MpregBabyRenderer extends PlayerLikeRenderer<MpregBabyEntity> {

    public MpregBabyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerLikeModel(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.4f);
    }

    @Override
    protected void scale(MpregBabyEntity entity, PoseStack pose, float partial) {
        // Runs after the parent's transform, so a render scale of 0.5 halves whatever size the
        // parent would draw.
        super.scale(entity, pose, partial);
        float s = entity.getRenderScale();
        pose.scale(s, s, s);
    }

    @Override
    public ResourceLocation getTextureLocation(MpregBabyEntity entity) {
        UUID father = entity.getFatherId();
        if (father != null && entity.level().getPlayerByUUID(father) instanceof AbstractClientPlayer acp) {
            return acp.getSkin().texture();
        }
        // With no loaded father, the default skin is chosen from the father's UUID, or from the
        // entity's own UUID when there is none, so the choice stays stable between frames.
        return DefaultPlayerSkin.get(father != null ? father : entity.getUUID()).texture();
    }
}
