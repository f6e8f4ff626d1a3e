package com.daltario.tensura_minesura.ability.skill.unique.weaver.client;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Client-side presentation for the Mask of the Weaver. The mask-part renderer
 * lives in {@link WeaverMaskHeadLayer}.
 */
@EventBusSubscriber(modid = "tensura_minesura", value = Dist.CLIENT)
public final class WeaverMaskClient {

    private WeaverMaskClient() {
    }

    /** Render any mask-wearing player's nametag as their glitched name. */
    @SubscribeEvent
    static void onRenderNameTag(RenderNameTagEvent event) {
        // This handler listens on the game bus, not the mod bus. It covers every player, not just
        // the local one. Other entities, and players without the mask, keep their normal nametag.
        if (event.getEntity() instanceof Player p
                && MaskOfTheWeaverSkill.isWearingMask(p)) {
            event.setContent(MaskOfTheWeaverSkill.glitchedName(p));
        }
    }
}
