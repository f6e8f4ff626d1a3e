/*
 * Widens, lengthens and deepens the body and jacket parts of the player model just before a player
 * with a positive synced level is drawn, then puts them back to 1.0 right after.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT)
public final class MpregRenderEvents {

    private MpregRenderEvents() {}

    @SubscribeEvent
    public static void onPre(RenderPlayerEvent.Pre event) {
        applyBelly(event.getEntity(), event.getRenderer().getModel(), true);
    }

    @SubscribeEvent
    public static void onPost(RenderPlayerEvent.Post event) {
        // The model is shared by every player this renderer draws, so this reset keeps one
        // player's shape from leaking into the next.
        applyBelly(event.getEntity(), event.getRenderer().getModel(), false);
    }

    private static void applyBelly(Player player, PlayerModel<AbstractClientPlayer> model, boolean apply) {
        int level = MpregClient.levelOf(player.getUUID());
        if (level <= 0) return;

        // Level 3 gives width 1.21, height 1.09 and depth 1.48; apply=false yields 1.0 for all
        // three.
        float xz = apply ? 1.0f + level * 0.07f : 1.0f;
        float y = apply ? 1.0f + level * 0.03f : 1.0f;
        float depth = apply ? 1.0f + level * 0.16f : 1.0f;

        scale(model.body, xz, y, depth);
        scale(model.jacket, xz, y, depth);
    }

    private static void scale(ModelPart part, float xz, float y, float depth) {
        part.xScale = xz;
        part.yScale = y;
        part.zScale = depth;
    }
}
