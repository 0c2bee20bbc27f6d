// Stand-in for Minecraft's EntityDataAccessor: the host is not available here.
package net.minecraft.network.syncher;

/** The key of one synched value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
