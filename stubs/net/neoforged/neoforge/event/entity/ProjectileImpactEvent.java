// Stand-in for NeoForge's ProjectileImpactEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity;

public class ProjectileImpactEvent {
}
