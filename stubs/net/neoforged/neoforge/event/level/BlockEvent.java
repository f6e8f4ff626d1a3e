// Stand-in for NeoForge's BlockEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
}
