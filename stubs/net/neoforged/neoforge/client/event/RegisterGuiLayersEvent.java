// Stand-in for NeoForge's RegisterGuiLayersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Mod-bus event collecting HUD layers, in drawing order (layers added above all come last); they go to the client's HUD. */
public class RegisterGuiLayersEvent extends Event {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) throw new IllegalArgumentException("GUI layer " + id + " already registered");
        layers.put(id, layer);
        net.minecraft.client.Minecraft.getInstance().addGuiLayer(id, layer);
    }

    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        return Collections.unmodifiableMap(layers);
    }
}
