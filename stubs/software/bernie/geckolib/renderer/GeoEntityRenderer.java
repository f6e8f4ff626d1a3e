// Stand-in for GeckoLib's GeoEntityRenderer: only what Tensura Minesura calls.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Renders an animated (GeckoLib) entity: nothing is drawn in this host. */
public class GeoEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    public GeoEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** How the entity's model is drawn: cut-out, both faces, with its texture. */
    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
