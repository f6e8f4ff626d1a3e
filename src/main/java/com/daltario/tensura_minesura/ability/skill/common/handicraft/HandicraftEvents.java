/*
 * Subscribes a non-static handler to player item-crafted events, so an instance of this class must
 * be registered on the event bus.
 */
package com.daltario.tensura_minesura.ability.skill.common.handicraft;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class HandicraftEvents {

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
    }
}
