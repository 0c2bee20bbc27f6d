// Stand-in for Minecraft's CustomPacketPayload: the host is not available here.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's network message; its type names the channel it travels on. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
        @Override
        public String toString() {
            return id.toString();
        }
    }
}
