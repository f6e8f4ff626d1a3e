// Stand-in for NeoForge's RegisterKeyMappingsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
