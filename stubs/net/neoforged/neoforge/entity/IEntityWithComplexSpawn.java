// Stand-in for NeoForge's IEntityWithComplexSpawn: the host is not available here.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** The host writes this data when an entity is sent to a client and reads it into the client copy. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buf);

    void readSpawnData(RegistryFriendlyByteBuf buf);
}
