// Stand-in for Minecraft's ModelLayers: only what Tensura Minesura calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player_slim"), "main");
}
