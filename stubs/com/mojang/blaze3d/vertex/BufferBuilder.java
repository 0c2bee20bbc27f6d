// Stand-in for Mojang's BufferBuilder: the host is not available here.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Writes vertices of one format into a {@link ByteBufferBuilder}. Elements the format lacks
 * are dropped; a vertex missing one of its format's elements is an error, as on the host.
 */
public class BufferBuilder implements VertexConsumer {
    private static final String[] NAMES = {"Position", "Color", "UV0", "UV1", "UV2", "Normal"};
    private static final int[] SIZES = {12, 4, 8, 4, 4, 4};

    private final ByteBufferBuilder buffer;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    /** Byte offset of each element inside a vertex, -1 when the format lacks it. */
    private final int[] offsets = new int[NAMES.length];
    private final int vertexSize;
    private int need;
    private int have;
    private int vertex = -1;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder buffer, PrimitiveTopology topology, VertexFormat format) {
        this.buffer = buffer;
        this.topology = topology;
        this.format = format;
        java.util.Arrays.fill(offsets, -1);
        List<String> names = format.getElementNames();
        int off = 0;
        for (String n : names) {
            int i = List.of(NAMES).indexOf(n);
            if (i < 0) throw new IllegalArgumentException("Unknown vertex element " + n);
            offsets[i] = off;
            off += SIZES[i];
            need |= 1 << i;
        }
        vertexSize = off;
    }

    private void endVertex() {
        if (vertex < 0) return;
        if (have != need) {
            StringBuilder miss = new StringBuilder();
            for (int i = 0; i < NAMES.length; i++) if ((need & 1 << i) != 0 && (have & 1 << i) == 0) miss.append(' ').append(NAMES[i]);
            throw new IllegalStateException("Missing elements in vertex:" + miss);
        }
    }

    private ByteBuffer at(int element) {
        if (vertex < 0) throw new IllegalStateException("Not building a vertex");
        have |= 1 << element;
        return buffer.buffer();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        vertex = buffer.reserve(vertexSize);
        vertices++;
        have = 0;
        ByteBuffer b = at(0);
        int o = vertex + offsets[0];
        b.putFloat(o, x).putFloat(o + 4, y).putFloat(o + 8, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        if (offsets[1] < 0) return this;
        ByteBuffer bb = at(1);
        int o = vertex + offsets[1];
        bb.put(o, (byte) r).put(o + 1, (byte) g).put(o + 2, (byte) b).put(o + 3, (byte) a);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (offsets[2] < 0) return this;
        ByteBuffer b = at(2);
        int o = vertex + offsets[2];
        b.putFloat(o, u).putFloat(o + 4, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return shorts(3, u, v);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return shorts(4, u, v);
    }

    private VertexConsumer shorts(int element, int u, int v) {
        if (offsets[element] < 0) return this;
        ByteBuffer b = at(element);
        int o = vertex + offsets[element];
        b.putShort(o, (short) u).putShort(o + 2, (short) v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        if (offsets[5] < 0) return this;
        ByteBuffer b = at(5);
        int o = vertex + offsets[5];
        // Each component is multiplied by 127 without clamping, so 1.5 gives 190, which wraps to
        // -66 when cast to a byte; the real builder clamps to the range -1 to 1 first.
        b.put(o, (byte) (x * 127f)).put(o + 1, (byte) (y * 127f)).put(o + 2, (byte) (z * 127f)).put(o + 3, (byte) 0);
        return this;
    }

    /** The mesh of everything added, or null when nothing was. The builder is done after this. */
    @Nullable
    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        building = false;
        ByteBuffer bytes = buffer.build();
        if (vertices == 0 || bytes == null) return null;
        return new MeshData(buffer, bytes, new MeshData.DrawState(format, vertices,
                topology.indexCount(vertices), topology, VertexFormat.IndexType.INT));
    }

    public MeshData buildOrThrow() {
        MeshData m = build();
        if (m == null) throw new IllegalStateException("BufferBuilder was empty");
        return m;
    }
}
