// Stand-in for NeoForge's ClientTickEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {
    }
}
