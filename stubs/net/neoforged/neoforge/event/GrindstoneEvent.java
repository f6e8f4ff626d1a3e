// Stand-in for NeoForge's GrindstoneEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event;

public class GrindstoneEvent {
    public static class OnTakeItem {
    }
}
