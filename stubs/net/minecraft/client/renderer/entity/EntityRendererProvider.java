// Stand-in for Minecraft's EntityRendererProvider: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built from: the item renderers and the known model layers. */
    public static class Context {
        private final ItemRenderer itemRenderer;
        private final ItemInHandRenderer itemInHandRenderer;
        private final Map<ModelLayerLocation, LayerDefinition> layers;

        public Context(ItemRenderer itemRenderer, ItemInHandRenderer itemInHandRenderer,
                       Map<ModelLayerLocation, LayerDefinition> layers) {
            this.itemRenderer = itemRenderer;
            this.itemInHandRenderer = itemInHandRenderer;
            this.layers = layers;
        }

        /** The client's item renderer and the vanilla layers. */
        public Context() {
            this(Minecraft.getInstance().getItemRenderer(), new ItemInHandRenderer(), LayerDefinitions.createRoots());
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            LayerDefinition definition = layers.get(location);
            if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
            return definition.bakeRoot();
        }
    }
}
