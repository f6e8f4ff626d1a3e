// Stand-in for NeoForge's ModelEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
    public static class RegisterGeometryLoaders {
    }
}
