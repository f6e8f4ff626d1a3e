// Stand-in for NeoForge's IEventBus: only what Tensura Minesura calls.
package net.neoforged.bus.api;

public class IEventBus {
}
