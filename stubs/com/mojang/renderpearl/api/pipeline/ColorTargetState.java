// Stand-in for Mojang's renderpearl ColorTargetState: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

import javax.annotation.Nullable;

/** A null blend draws opaque. */
public record ColorTargetState(@Nullable BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
