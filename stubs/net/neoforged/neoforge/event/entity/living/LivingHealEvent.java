// Stand-in for NeoForge's LivingHealEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingHealEvent {
}
