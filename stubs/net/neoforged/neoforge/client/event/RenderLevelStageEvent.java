// Stand-in for NeoForge's RenderLevelStageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
    public static enum Stage {
        ;
    }
}
