// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: the host is not available here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks: fade in, stay, fade out. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut)
        implements Packet<ClientGamePacketListener> {
}
