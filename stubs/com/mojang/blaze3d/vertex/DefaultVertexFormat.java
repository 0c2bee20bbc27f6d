// Stand-in for Mojang's DefaultVertexFormat: the host is not available here.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.List;

/** The shared vertex layouts. Element sizes: Position 12, Color 4, UV0 8, UV1 4, UV2 4, Normal 4. */
public final class DefaultVertexFormat {
    private DefaultVertexFormat() {
    }

    public static final VertexFormat POSITION_COLOR =
            new VertexFormat("POSITION_COLOR", List.of("Position", "Color"), 16);
    public static final VertexFormat POSITION_TEX_COLOR =
            new VertexFormat("POSITION_TEX_COLOR", List.of("Position", "UV0", "Color"), 24);
    /** The entity layout the model submissions are flushed into. */
    public static final VertexFormat NEW_ENTITY =
            new VertexFormat("NEW_ENTITY", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"), 36);
}
