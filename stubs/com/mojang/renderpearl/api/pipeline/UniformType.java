// Stand-in for Mojang's renderpearl UniformType: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER
}
