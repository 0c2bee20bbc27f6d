// Stand-in for Minecraft's ClientGamePacketListener: the host is not available here.
package net.minecraft.network.protocol.game;

/** The client side of the game connection (only a type for the packets here). */
public interface ClientGamePacketListener {
}
