// Stand-in for NeoForge's LivingEquipmentChangeEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEquipmentChangeEvent {
}
