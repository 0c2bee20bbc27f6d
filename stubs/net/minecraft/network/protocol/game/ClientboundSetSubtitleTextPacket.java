// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: the host is not available here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows the subtitle line on the client's screen. */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
