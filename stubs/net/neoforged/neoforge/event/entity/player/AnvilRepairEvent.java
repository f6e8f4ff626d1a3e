// Stand-in for NeoForge's AnvilRepairEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class AnvilRepairEvent {
}
