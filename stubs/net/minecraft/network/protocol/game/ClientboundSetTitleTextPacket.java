// Stand-in for Minecraft's ClientboundSetTitleTextPacket: the host is not available here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows the title line on the client's screen. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
