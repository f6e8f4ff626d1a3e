// Stand-in for NeoForge's SimpleUnbakedGeometry: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.neoforged.neoforge.client.model.IModelBuilder;

/** A geometry baked by adding quads to a model builder. */
public abstract class SimpleUnbakedGeometry<T extends SimpleUnbakedGeometry<T>> {
    protected abstract void addQuads(IGeometryBakingContext owner, IModelBuilder<?> modelBuilder, ModelBaker baker,
                                     Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform);
}
