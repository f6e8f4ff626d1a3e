// Stand-in for Minecraft's LayerDefinition: only what Tensura Minesura calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/** A mesh with its texture size; bakes into a ModelPart tree. */
public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static LayerDefinition create(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    public ModelPart bakeRoot() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (Map.Entry<String, Vector3f> e : mesh.getParts().entrySet()) {
            // The texture size goes unused and each part gets only its pivot, with no cubes or
            // rotation; Minecraft's bake builds the cubes.
            ModelPart part = new ModelPart(new LinkedHashMap<>());
            part.x = e.getValue().x;
            part.y = e.getValue().y;
            part.z = e.getValue().z;
            children.put(e.getKey(), part);
        }
        return new ModelPart(children);
    }
}
