// Stand-in for Mojang's MeshData: the host is not available here.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;

/** The vertices one builder produced, with how they are to be drawn. */
public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder owner;
    private final ByteBuffer vertices;
    private final DrawState drawState;
    private boolean closed;

    MeshData(ByteBufferBuilder owner, ByteBuffer vertices, DrawState drawState) {
        this.owner = owner;
        this.vertices = vertices;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        if (closed) throw new IllegalStateException("MeshData already closed");
        return vertices;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        owner.release();
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount,
                            PrimitiveTopology primitiveTopology, VertexFormat.IndexType indexType) {
    }
}
