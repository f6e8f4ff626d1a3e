// Stand-in for NeoForge's EntityAttributeCreationEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent {
}
