// Stand-in for Minecraft's ShaderInstance: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;

/** A named shader program; nothing is compiled headless. */
public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;

    /** The resource provider is whatever the shader registration event hands out; it is not read. */
    public ShaderInstance(Object resourceProvider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
    }

    public ResourceLocation getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return format;
    }
}
