// Stand-in for NeoForge's RegisterMenuScreensEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent {
}
