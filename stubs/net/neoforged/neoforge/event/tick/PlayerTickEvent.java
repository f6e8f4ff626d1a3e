// Stand-in for NeoForge's PlayerTickEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
}
