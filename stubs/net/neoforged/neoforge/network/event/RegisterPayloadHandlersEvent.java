// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
