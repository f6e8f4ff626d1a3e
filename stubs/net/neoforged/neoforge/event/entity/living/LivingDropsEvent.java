// Stand-in for NeoForge's LivingDropsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
