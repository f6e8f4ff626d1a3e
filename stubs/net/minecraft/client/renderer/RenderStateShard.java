// Stand-in for Minecraft's RenderStateShard: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** One named piece of GL state a render type sets up; nothing is applied headless. */
public class RenderStateShard {
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    public static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap");
    public static final RenderStateShard OVERLAY = new RenderStateShard("overlay");
    public static final RenderStateShard ITEM_ENTITY_TARGET = new RenderStateShard("item_entity_target");

    protected final String name;

    /**
     * Only a name is kept; Minecraft's shards also take setup and clear actions that apply the GL
     * state.
     */
    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader");
            this.shader = shader;
        }

        public ShaderInstance getShader() {
            return shader.get();
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * The blur and mipmap flags are ignored here, while Minecraft sets texture filtering from
         * them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }
    }
}
