// Stand-in for Architectury's EntityEvent: only what Tensura Minesura calls.
package dev.architectury.event.events.common;

public class EntityEvent {
    public static class LivingDeath {
    }
}
