// Stand-in for NeoForge's ItemTooltipEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemTooltipEvent {
}
