// Stand-in for NeoForge's LivingIncomingDamageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent {
}
