// Stand-in for NeoForge's ServerTickEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
    public static class Post {
    }
}
