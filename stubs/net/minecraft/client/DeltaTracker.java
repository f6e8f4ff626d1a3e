// Stand-in for Minecraft's DeltaTracker: only what Tensura Minesura calls.
package net.minecraft.client;

/** The partial tick handed to renderers. */
public interface DeltaTracker {
    /** A tracker standing at a whole tick. */
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
