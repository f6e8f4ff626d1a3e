// Stand-in for NeoForge's EntityTickEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Post {
    }
}
