// Stand-in for Minecraft's ShaderInstance: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

/**
 * A core shader: its {@code assets/<namespace>/shaders/core/<name>.json} is read from the game's resources, and
 * the vertex and fragment programs it names must be there too; nothing is compiled headless.
 */
public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;

    /** The resource provider is whatever the shader registration event hands out; resources come from the class path. */
    public ShaderInstance(Object resourceProvider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
        JsonObject json;
        try (InputStream in = open(name, ".json")) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        open(ResourceLocation.parse(json.get("vertex").getAsString()), ".vsh").close();
        open(ResourceLocation.parse(json.get("fragment").getAsString()), ".fsh").close();
    }

    private static InputStream open(ResourceLocation id, String extension) throws IOException {
        String path = "assets/" + id.getNamespace() + "/shaders/core/" + id.getPath() + extension;
        InputStream in = ShaderInstance.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    }

    public ResourceLocation getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return format;
    }
}
