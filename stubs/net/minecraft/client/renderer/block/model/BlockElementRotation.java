// Stand-in for Minecraft's BlockElementRotation: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A model element's rotation about an origin (in 1/16 block units). */
public record BlockElementRotation(Vector3f origin, Quaternionf rotation, boolean rescale) {
}
