// Stand-in for NeoForge's ServerChatEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event;

public class ServerChatEvent {
}
