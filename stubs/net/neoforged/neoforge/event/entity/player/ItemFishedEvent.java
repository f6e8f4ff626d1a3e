// Stand-in for NeoForge's ItemFishedEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemFishedEvent {
}
