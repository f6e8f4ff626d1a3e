// Stand-in for Minecraft's RenderLayerParent: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** A renderer that render layers hang on: gives them its model. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
