// Stand-in for NeoForge's ItemTossEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.item;

public class ItemTossEvent {
}
