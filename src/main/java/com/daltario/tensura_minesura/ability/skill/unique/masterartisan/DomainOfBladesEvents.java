package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Ticks {@link DomainOfBladesManager} once per server tick. Non-static
 * listener, so an instance has to be registered on the event bus.
 */
public class DomainOfBladesEvents {
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Called on every server tick in the Post phase, so the per-tick work has to stay cheap.
        DomainOfBladesManager.tick(event.getServer());
    }
}
