// Stand-in for NeoForge's LevelTickEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
    public static class Post {
    }
}
