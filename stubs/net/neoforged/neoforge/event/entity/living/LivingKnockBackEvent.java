// Stand-in for NeoForge's LivingKnockBackEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingKnockBackEvent {
}
