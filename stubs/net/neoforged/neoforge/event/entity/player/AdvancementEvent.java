// Stand-in for NeoForge's AdvancementEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class AdvancementEvent {
    public static class AdvancementEarnEvent {
    }
}
