// Stand-in for Minecraft's Transformation: only what Tensura Minesura calls.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An affine transform: translation, left rotation, scale, right rotation (nulls mean identity parts). */
public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(null, null, null, null);

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1f, 1f, 1f);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public Matrix4f getMatrix() {
        return new Matrix4f().translation(translation).rotate(leftRotation).scale(scale).rotate(rightRotation);
    }
}
