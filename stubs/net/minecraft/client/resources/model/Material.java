// Stand-in for Minecraft's Material: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** A texture named in an atlas. */
public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Material m && m.atlasLocation.equals(atlasLocation) && m.texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(atlasLocation, texture);
    }
}
