// Stand-in for NeoForge's AttackEntityEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent {
}
