// Stand-in for Mojang's renderpearl CompareOp: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS, GREATER_THAN_OR_EQUAL
}
