// Stand-in for Mojang's renderpearl BlendFunction: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");
}
