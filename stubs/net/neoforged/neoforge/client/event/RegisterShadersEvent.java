// Stand-in for NeoForge's RegisterShadersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RegisterShadersEvent {
}
