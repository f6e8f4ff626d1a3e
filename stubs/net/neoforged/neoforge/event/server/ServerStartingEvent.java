// Stand-in for NeoForge's ServerStartingEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
