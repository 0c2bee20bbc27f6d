// Stand-in for Mojang's renderpearl VertexFormat: the host is not available here.
package com.mojang.renderpearl.api.vertex;

import java.util.List;

/** A vertex layout: its element names and its size in bytes per vertex. */
public final class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements, int vertexSize) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> getElementNames() {
        return elements;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum IndexType {
        INT
    }
}
