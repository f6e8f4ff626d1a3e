// Stand-in for Minecraft's ModelState: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

/** The transform a model is baked with. */
public interface ModelState {
    default Transformation getRotation() {
        return Transformation.identity();
    }

    default boolean isUvLocked() {
        return false;
    }
}
