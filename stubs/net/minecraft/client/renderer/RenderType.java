// Stand-in for Minecraft's RenderType: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A named way of drawing (format, mode, state shards); equal when name and texture match. */
public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ResourceLocation texture;
    private final CompositeState state;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, ResourceLocation texture,
                         CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.texture = texture;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The buffer size, crumbling and sort-on-upload arguments are dropped, while Minecraft
        // keeps them.
        return new RenderType(name, format, mode, state.texture(), state);
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        // Only the texture shard is set here; Minecraft's entity types also set shader, lightmap,
        // overlay and other states.
        return new RenderType(name, com.mojang.blaze3d.vertex.DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                texture, CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
                        .createCompositeState(true));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return entity("item_entity_translucent_cull", texture);
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by name and texture, while Minecraft compares render types by identity and
        // caches one instance per texture.
        return o instanceof RenderType t && t.name.equals(name) && java.util.Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + java.util.Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture != null ? ":" + texture : "") + "]";
    }

    /** The state shards of a render type. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final ResourceLocation texture;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, ResourceLocation texture, boolean outline) {
            this.shards = Collections.unmodifiableList(shards);
            this.texture = texture;
            this.outline = outline;
        }

        public static Builder builder() {
            return new Builder();
        }

        ResourceLocation texture() {
            return texture;
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();
            private ResourceLocation texture;

            public Builder setShaderState(RenderStateShard.ShaderStateShard shader) {
                shards.add(shader);
                return this;
            }

            public Builder setTextureState(RenderStateShard.TextureStateShard textureState) {
                shards.add(textureState);
                texture = textureState.texture();
                return this;
            }

            public Builder setTransparencyState(RenderStateShard transparency) {
                shards.add(transparency);
                return this;
            }

            public Builder setLightmapState(RenderStateShard lightmap) {
                shards.add(lightmap);
                return this;
            }

            public Builder setOverlayState(RenderStateShard overlay) {
                shards.add(overlay);
                return this;
            }

            public Builder setOutputState(RenderStateShard output) {
                shards.add(output);
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(new ArrayList<>(shards), texture, outline);
            }
        }
    }
}
