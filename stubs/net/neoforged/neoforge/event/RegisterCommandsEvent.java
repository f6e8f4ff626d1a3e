// Stand-in for NeoForge's RegisterCommandsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
