/*
 * Turns the JSON body of a freeform model into a FreeformMaskGeometry. It first collects the
 * "textures" variable map. It then parses each entry of "freeform_elements" into an Element, with
 * bounds, an optional rotation plus pivot, and faces whose "#name" textures are resolved against
 * that map. Faces without explicit UVs get UVs derived from the element bounds.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Parses the {@code tensura_minesura:freeform} geometry. Reads Blockbench element data
 * (raw, unsnapped rotation) into {@link FreeformMaskGeometry.Element}s.
 */
public class FreeformMaskLoader implements IGeometryLoader<FreeformMaskGeometry> {

    /**
     * Single shared instance; WeaverClientModEvents registers this object as the freeform loader.
     */
    public static final FreeformMaskLoader INSTANCE = new FreeformMaskLoader();

    @Override
    public FreeformMaskGeometry read(JsonObject json, JsonDeserializationContext ctx) throws JsonParseException {
        // Texture variables
        Map<String, String> textures = new HashMap<>();
        // Both sections are optional: a model with neither yields a geometry with no elements and
        // thus no quads.
        if (json.has("textures")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("textures").entrySet()) {
                textures.put(e.getKey(), e.getValue().getAsString());
            }
        }

        List<FreeformMaskGeometry.Element> elements = new ArrayList<>();
        if (json.has("freeform_elements")) {
            for (JsonElement el : json.getAsJsonArray("freeform_elements")) {
                elements.add(parseElement(el.getAsJsonObject(), textures));
            }
        }
        return new FreeformMaskGeometry(elements);
    }

    private FreeformMaskGeometry.Element parseElement(JsonObject obj, Map<String, String> textures) {
        Vector3f from = vec(obj.getAsJsonArray("from"));
        Vector3f to = vec(obj.getAsJsonArray("to"));

        Quaternionf rotation = null;
        Vector3f origin = null;
        // Without a "rotation" object, both rotation and origin stay null, which the geometry
        // treats as unrotated.
        if (obj.has("rotation")) {
            JsonObject rot = obj.getAsJsonObject("rotation");
            origin = vec(rot.getAsJsonArray("origin"));
            if (rot.has("axis")) {
                // Single-axis rotation: rotate `angle` degrees about the named axis.
                float angle = rot.get("angle").getAsFloat();
                // Any axis other than "x" or "y", including unrecognised ones, falls to the Z
                // axis; the angle stays in degrees because fromAxisAngleDeg expects degrees.
                rotation = switch (rot.get("axis").getAsString().toLowerCase(Locale.ROOT)) {
                    case "x" -> new Quaternionf().fromAxisAngleDeg(1f, 0f, 0f, angle);
                    case "y" -> new Quaternionf().fromAxisAngleDeg(0f, 1f, 0f, angle);
                    default  -> new Quaternionf().fromAxisAngleDeg(0f, 0f, 1f, angle);
                };
            } else {
                // Raw Euler angles (degrees).
                float rx = (float) Math.toRadians(rot.has("x") ? rot.get("x").getAsFloat() : 0.0);
                float ry = (float) Math.toRadians(rot.has("y") ? rot.get("y").getAsFloat() : 0.0);
                float rz = (float) Math.toRadians(rot.has("z") ? rot.get("z").getAsFloat() : 0.0);
                // Missing angles count as 0. The radians are composed as
                // rotationZ(rz).rotateY(ry).rotateX(rx), so a vertex is turned about X first, then
                // Y, then Z.
                rotation = new Quaternionf().rotationZYX(rz, ry, rx);
            }
        }

        Map<Direction, BlockElementFace> faces = new HashMap<>();
        JsonObject facesObj = obj.getAsJsonObject("faces");
        for (Map.Entry<String, JsonElement> e : facesObj.entrySet()) {
            Direction dir = Direction.byName(e.getKey().toLowerCase(Locale.ROOT));
            JsonObject faceObj = e.getValue().getAsJsonObject();

            float[] uv = null;
            // An explicit "uv" must hold four numbers (u1, v1, u2, v2) in 0–16 texture space; only
            // the first four are read.
            if (faceObj.has("uv")) {
                JsonArray a = faceObj.getAsJsonArray("uv");
                uv = new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat(), a.get(3).getAsFloat()};
            } else {
                uv = defaultUv(dir, from, to);
            }
            // Defaults follow the vanilla face format: no UV rotation, and tint index -1 for an
            // untinted face.
            int uvRot = faceObj.has("rotation") ? faceObj.get("rotation").getAsInt() : 0;
            int tintIndex = faceObj.has("tintindex") ? faceObj.get("tintindex").getAsInt() : -1;
            String texture = faceObj.has("texture") ? faceObj.get("texture").getAsString() : "#missing";

            texture = resolveTexture(texture, textures);
            // The cull face is left null, matching the geometry's unculled baking.
            faces.put(dir, new BlockElementFace(null, tintIndex, texture, new BlockFaceUV(uv, uvRot)));
        }

        return new FreeformMaskGeometry.Element(from, to, faces, rotation, origin);
    }

    /** Resolve "#name" references (possibly chained) against the texture variable map. */
    private String resolveTexture(String tex, Map<String, String> textures) {
        String cur = tex;
        int guard = 0;
        // Each step follows one variable link; the guard caps this at 16 lookups so a cycle like
        // #a→#b→#a still ends. An unknown variable stops resolution and returns the "#" string as
        // it stands.
        while (cur.startsWith("#") && guard++ < 16) {
            String next = textures.get(cur.substring(1));
            if (next == null) break;
            cur = next;
        }
        return cur;
    }

    /** Default face UVs derived from the element bounds, matching the vanilla block model layout. */
    private static float[] defaultUv(Direction dir, Vector3f from, Vector3f to) {
        return switch (dir) {
            // V values are 16 minus a coordinate because texture V grows downward while model Y
            // and Z grow the other way. Example: SOUTH with from (0,0,0) and to (16,8,16) gives
            // {0, 8, 16, 16}, the lower half of the texture.
            case DOWN -> new float[]{from.x(), 16f - to.z(), to.x(), 16f - from.z()};
            case UP -> new float[]{from.x(), from.z(), to.x(), to.z()};
            case NORTH -> new float[]{16f - to.x(), 16f - to.y(), 16f - from.x(), 16f - from.y()};
            case SOUTH -> new float[]{from.x(), 16f - to.y(), to.x(), 16f - from.y()};
            case WEST -> new float[]{from.z(), 16f - to.y(), to.z(), 16f - from.y()};
            case EAST -> new float[]{16f - to.z(), 16f - to.y(), 16f - from.z(), 16f - from.y()};
        };
    }

    /**
     * Reads the first three array entries as x, y, z.
     */
    private static Vector3f vec(JsonArray a) {
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }
}
