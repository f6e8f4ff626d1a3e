// Stand-in for NeoForge's RegisterGuiLayersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent {
}
