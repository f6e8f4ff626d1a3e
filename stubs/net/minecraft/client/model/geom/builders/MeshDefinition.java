// Stand-in for Minecraft's MeshDefinition: only what Tensura Minesura calls.
package net.minecraft.client.model.geom.builders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Vector3f;

/** An unbaked model: its named top-level parts and their pivots (1/16 block units). */
public class MeshDefinition {
    private final Map<String, Vector3f> parts = new LinkedHashMap<>();

    /**
     * Stores a flat pivot per name; Minecraft builds parts through getRoot() instead.
     */
    public void addPart(String name, float x, float y, float z) {
        parts.put(name, new Vector3f(x, y, z));
    }

    public Map<String, Vector3f> getParts() {
        return Collections.unmodifiableMap(parts);
    }
}
