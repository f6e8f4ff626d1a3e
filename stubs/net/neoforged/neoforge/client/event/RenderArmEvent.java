// Stand-in for NeoForge's RenderArmEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RenderArmEvent {
}
