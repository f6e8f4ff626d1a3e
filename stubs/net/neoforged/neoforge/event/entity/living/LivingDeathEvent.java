// Stand-in for NeoForge's LivingDeathEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
