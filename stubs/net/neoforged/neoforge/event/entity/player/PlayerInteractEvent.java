// Stand-in for NeoForge's PlayerInteractEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class RightClickItem {
    }
}
