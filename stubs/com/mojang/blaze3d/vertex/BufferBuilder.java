// Stand-in for Minecraft's BufferBuilder: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

/** Collects the vertices of one draw; keeps only how many and of which mode/format. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean built;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    /**
     * The coordinates are ignored and only counted, unlike Minecraft's BufferBuilder, which writes
     * each vertex into its buffer.
     */
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }

    public MeshData buildOrThrow() {
        if (built) throw new IllegalStateException("Not building!");
        built = true;
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, format, vertices);
    }
}
