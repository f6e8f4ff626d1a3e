// Stand-in for NeoForge's LivingChangeTargetEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingChangeTargetEvent {
}
