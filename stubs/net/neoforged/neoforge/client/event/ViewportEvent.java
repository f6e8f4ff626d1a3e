// Stand-in for NeoForge's ViewportEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
    public static class ComputeFogColor {
    }
}
