/*
 * Changes how disguised players are drawn on the client, using the per-UUID state in
 * MimicryClientState. In object form the normal player render is cancelled, one block is drawn in
 * its place and the name tag is hidden. With a face UUID set, the tag shows that player's current
 * profile name from the player list. A player with no stored state is drawn untouched.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryClientState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Client rendering of the disguise:
 *  - Object form: the player is drawn as a single still block of their
 *    stored ground block (player model suppressed).
 *  - False face: the target player's name replaces the player's own.
 */
@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT)
public final class MimicryClientEvents {

    private MimicryClientEvents() {
    }

    @SubscribeEvent
    static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        MimicryClientState.State st = MimicryClientState.get(p.getUUID());
        // With no state, or with object form off, the normal model renders.
        if (st == null || !st.objectForm()) return;
        event.setCanceled(true);

        // Stone is the fallback for an empty id, for an id that ResourceLocation.parse rejects,
        // and for one the registry resolves to air, which is what an unknown id returns.
        BlockState bs = Blocks.STONE.defaultBlockState();
        if (!st.objectBlock().isEmpty()) {
            try {
                ResourceLocation id = ResourceLocation.parse(st.objectBlock());
                Block block = BuiltInRegistries.BLOCK.get(id);
                if (block != Blocks.AIR) bs = block.defaultBlockState();
            } catch (Exception ignored) {
                // keep stone
            }
        }
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // renderSingleBlock draws from 0 to 1 on each axis of the pose, so shifting by half a
        // block centres it horizontally on the player while its base stays at the feet.
        pose.translate(-0.5, 0.0, -0.5);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                bs, pose, event.getMultiBufferSource(), event.getPackedLight(),
                OverlayTexture.NO_OVERLAY);
        // popPose undoes the shift so later rendering in this pose stack is not offset.
        pose.popPose();
    }

    @SubscribeEvent
    static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        MimicryClientState.State st = MimicryClientState.get(p.getUUID());
        if (st == null) return;
        if (st.objectForm()) {
            // Object form hides the tag and takes precedence over any face.
            event.setCanRender(TriState.FALSE);
        } else if (!st.faceUuid().isEmpty()) {
            try {
                UUID u = UUID.fromString(st.faceUuid());
                ClientPacketListener conn = Minecraft.getInstance().getConnection();
                if (conn != null) {
                    // The name comes from the live player list, so an offline target or a
                    // malformed UUID leaves the wearer's own name in place; the name sent in
                    // StealFacePayload is not used here.
                    PlayerInfo info = conn.getPlayerInfo(u);
                    if (info != null) {
                        event.setContent(Component.literal(info.getProfile().getName()));
                    }
                }
            } catch (Exception ignored) {
                // plain name stays
            }
        }
    }
}
