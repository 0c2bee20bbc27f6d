// Stand-in for Mojang's renderpearl FilterMode: the host is not available here.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
