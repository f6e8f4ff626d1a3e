// Stand-in for ManasCore's EntityEvents: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.events.common.EntityEvent;

/** Entity events ManasCore runs from the host's death event; interruptFalse() keeps the entity alive. */
public final class EntityEvents {
    public static final Event<EntityEvent.LivingDeath> DEATH_EVENT_NORMAL = new Event<>();

    private EntityEvents() {
    }
}
