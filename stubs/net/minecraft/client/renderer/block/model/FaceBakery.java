// Stand-in for Minecraft's FaceBakery: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Bakes an element face into a quad: the face's four corners of the box from..to (in 1/16
 * block units) are scaled to block units and moved by the model state's transform about the
 * block centre.
 */
public class FaceBakery {
    public BakedQuad bakeQuad(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite,
                              Direction direction, ModelState state, BlockElementRotation rotation, boolean shade) {
        float x0 = from.x() / 16f, y0 = from.y() / 16f, z0 = from.z() / 16f;
        float x1 = to.x() / 16f, y1 = to.y() / 16f, z1 = to.z() / 16f;
        float[][] corners = switch (direction) {
            case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        Matrix4f m = new Matrix4f().translation(0.5f, 0.5f, 0.5f)
                .mul(state.getRotation().getMatrix())
                .translate(-0.5f, -0.5f, -0.5f);
        float[] positions = new float[12];
        for (int i = 0; i < 4; i++) {
            Vector3f v = m.transformPosition(corners[i][0], corners[i][1], corners[i][2], new Vector3f());
            positions[i * 3] = v.x;
            positions[i * 3 + 1] = v.y;
            positions[i * 3 + 2] = v.z;
        }
        return new BakedQuad(positions, face.tintIndex(), direction, sprite, shade);
    }
}
