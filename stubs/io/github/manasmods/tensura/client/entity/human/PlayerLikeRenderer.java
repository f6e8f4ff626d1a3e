// Stand-in for Tensura Reincarnated's PlayerLikeRenderer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.human;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Renders player-like creatures with the player model. */
public class PlayerLikeRenderer<T extends PlayerLikeEntity> extends LivingEntityRenderer<T, PlayerLikeModel<T>> {
    public PlayerLikeRenderer(EntityRendererProvider.Context context, PlayerLikeModel<T> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /** Player-like creatures wear the default player skin of their UUID. */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return DefaultPlayerSkin.get(entity.getUUID()).texture();
    }
}
