// Stand-in for Minecraft's RegistryFriendlyByteBuf: the host is not available here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are encoded into. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
