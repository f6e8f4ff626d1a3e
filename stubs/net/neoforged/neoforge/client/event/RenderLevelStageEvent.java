// Stand-in for NeoForge's RenderLevelStageEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/** Posted at each stage of drawing the level. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * Only three stages here; NeoForge has more.
     */
    public static enum Stage {
        AFTER_SKY,
        AFTER_ENTITIES,
        AFTER_LEVEL;
    }
}
