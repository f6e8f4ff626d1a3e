// Stand-in for NeoForge's SubscribeEvent: only what Tensura Minesura calls.
package net.neoforged.bus.api;

public class SubscribeEvent {
}
