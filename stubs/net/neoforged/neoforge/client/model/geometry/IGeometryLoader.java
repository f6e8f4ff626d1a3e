// Stand-in for NeoForge's IGeometryLoader: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/** Reads a custom model geometry from its JSON. */
public interface IGeometryLoader<T> {
    T read(JsonObject json, JsonDeserializationContext context) throws JsonParseException;
}
