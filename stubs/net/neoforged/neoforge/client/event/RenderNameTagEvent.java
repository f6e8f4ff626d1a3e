// Stand-in for NeoForge's RenderNameTagEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RenderNameTagEvent {
}
