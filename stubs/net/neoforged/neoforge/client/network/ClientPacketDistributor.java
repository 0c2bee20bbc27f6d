// Stand-in for NeoForge's ClientPacketDistributor: the host is not available here.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Integrated server: hands the payload to the server handler with the client's server-side player. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer();
        if (sender == null) throw new IllegalStateException("Not connected: no player to send " + payload.type() + " from");
        PacketDistributor.receiveOnServer(sender, payload);
    }
}
