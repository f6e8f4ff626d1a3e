// Stand-in for NeoForge's ModelEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    /** Mod-bus event collecting custom model geometry loaders by id. */
    public static class RegisterGeometryLoaders extends ModelEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders = new LinkedHashMap<>();

        public void register(ResourceLocation id, IGeometryLoader<?> loader) {
            if (loaders.containsKey(id)) throw new IllegalStateException("Geometry loader " + id + " already registered");
            loaders.put(id, loader);
        }

        public Map<ResourceLocation, IGeometryLoader<?>> getLoaders() {
            return Collections.unmodifiableMap(loaders);
        }
    }
}
