// Stand-in for Minecraft's Packet: the host is not available here.
package net.minecraft.network.protocol;

/** A message the server sends to a client connection (T: the listener side it is for). */
public interface Packet<T> {
}
