// Stand-in for Minecraft's RegistryAccess: the host is not available here.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

/** The registries a world sees; the host's registries are the DeferredRegister tables. */
public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    public <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) {
        return new RegistryOps<>(ops);
    }
}
