// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Mod-bus event collecting dimension sky/fog effects by id. */
public class RegisterDimensionSpecialEffectsEvent extends Event {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects = new LinkedHashMap<>();

    public void register(ResourceLocation id, DimensionSpecialEffects effect) {
        effects.put(id, effect);
        DimensionSpecialEffects.register(id, effect);
    }

    public Map<ResourceLocation, DimensionSpecialEffects> getEffects() {
        return Collections.unmodifiableMap(effects);
    }
}
