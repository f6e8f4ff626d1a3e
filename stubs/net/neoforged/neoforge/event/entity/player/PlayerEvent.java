// Stand-in for NeoForge's PlayerEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
    public static class PlayerLoggedInEvent {
    }
    public static class PlayerRespawnEvent {
    }
    public static class PlayerLoggedOutEvent {
    }
    public static class StartTracking {
    }
    public static class ItemCraftedEvent {
    }
    public static class PlayerChangedDimensionEvent {
    }
    public static class Clone {
    }
    public static class BreakSpeed {
    }
    public static class NameFormat {
    }
    public static class TabListNameFormat {
    }
}
