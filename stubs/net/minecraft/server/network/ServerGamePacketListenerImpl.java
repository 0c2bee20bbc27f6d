// Stand-in for Minecraft's ServerGamePacketListenerImpl: the host is not available here.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: packets sent to it are shown (titles) or counted. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Packets sent that the stand-in does not show. */
    public int otherPackets;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) player.show("[title] " + p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) player.show("[subtitle] " + p.text().getString());
        else if (!(packet instanceof ClientboundSetTitlesAnimationPacket)) otherPackets++;
    }
}
