// Stand-in for NeoForge's RenderPlayerEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RenderPlayerEvent {
    public static class Pre {
    }
    public static class Post {
    }
}
