// Stand-in for NeoForge's EntityJoinLevelEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
