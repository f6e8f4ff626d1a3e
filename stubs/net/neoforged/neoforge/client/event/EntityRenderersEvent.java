// Stand-in for NeoForge's EntityRenderersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class RegisterRenderers {
    }
    public static class AddLayers {
    }
}
