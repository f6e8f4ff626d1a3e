// Stand-in for Mojang's JsonOps: converts gson JSON to and from plain Java values (see DynamicOps).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Only this instance exists; Mojang's JsonOps also has a COMPRESSED one.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public Object toJava(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) out.put(e.getKey(), toJava(e.getValue()));
            return out;
        }
        if (json.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(toJava(e));
            return out;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            // Every number passes through a double and comes back as Integer, Long or Double by
            // its size; Mojang's JsonOps hands on the parsed Number as it is.
            double d = p.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        return p.getAsString();
    }

    @Override
    public JsonElement fromJava(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement j) return j;
        if (value instanceof Boolean b) return new JsonPrimitive(b);
        if (value instanceof Number n) return new JsonPrimitive(n);
        if (value instanceof String s) return new JsonPrimitive(s);
        if (value instanceof int[] a) {
            JsonArray arr = new JsonArray();
            for (int i : a) arr.add(i);
            return arr;
        }
        if (value instanceof List<?> list) {
            JsonArray arr = new JsonArray();
            for (Object o : list) arr.add(fromJava(o));
            return arr;
        }
        if (value instanceof Map<?, ?> map) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<?, ?> e : map.entrySet()) obj.add(String.valueOf(e.getKey()), fromJava(e.getValue()));
            return obj;
        }
        throw new IllegalArgumentException("Cannot store " + value.getClass().getSimpleName() + " as JSON");
    }
}
