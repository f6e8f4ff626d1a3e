/*
 * Bakes models whose cuboids are each turned by an arbitrary quaternion about their own pivot into
 * unculled quads. FreeformMaskLoader supplies the Element list. For each element, addQuads builds
 * one ModelState whose transformation moves the pivot to the block centre. Each face is then baked
 * with its sprite from the block atlas. The modelState argument passed to addQuads is not
 * consulted; only each element's own rotation shapes its quads.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver.client;

import com.mojang.math.Transformation;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.SimpleUnbakedGeometry;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Freeform (true-rotation) geometry for Blockbench-built cube forms. Each element carries
 * its own quaternion rotation about its origin, and is baked directly with it instead of
 * being snapped to 90° steps.
 */
public class FreeformMaskGeometry extends SimpleUnbakedGeometry<FreeformMaskGeometry> {

    /**
     * from, to and origin are in the 0–16 model units that Blockbench writes, which is why
     * buildTransform divides origin by 16. rotation is null for unrotated elements, and the loader
     * leaves origin null in that case too.
     */
    public record Element(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces,
                          Quaternionf rotation, Vector3f origin) {}

    /**
     * One stateless baker and one identity state are shared by every element and every bake,
     * rather than rebuilt per face.
     */
    private static final FaceBakery FACE_BAKERY = new FaceBakery();
    private static final ModelState IDENTITY_STATE = new RotState(Transformation.identity());

    private final List<Element> elements;

    public FreeformMaskGeometry(List<Element> elements) {
        this.elements = elements;
    }

    @Override
    protected void addQuads(IGeometryBakingContext context, IModelBuilder<?> modelBuilder, ModelBaker baker,
                            Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
        for (Element el : elements) {
            // A null rotation takes the shared identity state, so buildTransform is only reached
            // when an origin exists.
            ModelState state = el.rotation() == null
                    ? IDENTITY_STATE
                    : new RotState(buildTransform(el.rotation(), el.origin()));
            for (Map.Entry<Direction, BlockElementFace> e : el.faces().entrySet()) {
                Direction dir = e.getKey();
                BlockElementFace face = e.getValue();
                TextureAtlasSprite sprite = spriteGetter.apply(new Material(
                        TextureAtlas.LOCATION_BLOCKS, ResourceLocation.parse(face.texture())));
                // Passing null as the vanilla part rotation leaves the element turned solely by
                // the state's transformation; true enables shading.
                BakedQuad quad = FACE_BAKERY.bakeQuad(el.from(), el.to(), face, sprite, dir, state, null, true);
                // Unculled, so these faces are never hidden against neighbouring blocks.
                modelBuilder.addUnculledFace(quad);
            }
        }
    }

    /**
     * Blockbench rotates around the element's origin; {@link FaceBakery} applies the state
     * rotation about the block centre (0.5,0.5,0.5). So translate the pivot to centre:
     * {@code d = origin/16 - 0.5}, rotate around centre, then shift by {@code d - R(d)}.
     */
    private static Transformation buildTransform(Quaternionf q, Vector3f origin16) {
        // Example: origin (16,8,8) gives d = (0.5,0,0); a +90° Y turn maps d to (0,0,-0.5), so t =
        // (0.5,0,0.5). Origin (8,8,8) gives d = 0 and a pure centre rotation.
        Vector3f d = new Vector3f(origin16).mul(1f / 16f).sub(0.5f, 0.5f, 0.5f);
        Vector3f qd = new Quaternionf(q).transform(new Vector3f(d));
        Vector3f t = new Vector3f(d).sub(qd);
        return new Transformation(t, new Quaternionf(q), null, null);
    }

    private record RotState(Transformation rotation) implements ModelState {
        @Override public Transformation getRotation() { return rotation; }
        @Override public boolean isUvLocked() { return false; }
    }
}
