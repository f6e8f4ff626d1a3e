// Stand-in for NeoForge's IModelBuilder: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

/** Collects a model's baked quads. */
public interface IModelBuilder<T extends IModelBuilder<T>> {
    T addUnculledFace(BakedQuad quad);
}
