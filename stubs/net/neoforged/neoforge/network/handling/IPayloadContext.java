// Stand-in for NeoForge's IPayloadContext: the host is not available here.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client's LocalPlayer, or the sending ServerPlayer on the server. */
    Player player();

    /** Payloads are handled on the main thread here, so the work runs at once. */
    void enqueueWork(Runnable work);
}
