// Stand-in for Mojang's renderpearl PrimitiveTopology: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS(4, 6),
    TRIANGLES(3, 3);

    /** Vertices per primitive, and the indices drawn for them. */
    private final int vertices;
    private final int indices;

    PrimitiveTopology(int vertices, int indices) {
        this.vertices = vertices;
        this.indices = indices;
    }

    /** How many indices a mesh of this many vertices draws. */
    public int indexCount(int vertexCount) {
        return vertexCount / vertices * indices;
    }

    /** How many vertices this many indices draw. */
    public int vertexCount(int indexCount) {
        return indexCount / indices * vertices;
    }
}
