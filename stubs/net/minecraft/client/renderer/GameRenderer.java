// Stand-in for Minecraft's GameRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static ShaderInstance positionColorShader;

    public static ShaderInstance getPositionColorShader() {
        // The shader is loaded lazily on the first call here, while Minecraft's getter returns the
        // shader loaded at resource reload.
        if (positionColorShader == null) {
            try {
                positionColorShader = new ShaderInstance(null, ResourceLocation.withDefaultNamespace("position_color"),
                        DefaultVertexFormat.POSITION_COLOR);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return positionColorShader;
    }
}
