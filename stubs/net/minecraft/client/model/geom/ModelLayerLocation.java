// Stand-in for Minecraft's ModelLayerLocation: only what Tensura Minesura calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one baked model layer. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
