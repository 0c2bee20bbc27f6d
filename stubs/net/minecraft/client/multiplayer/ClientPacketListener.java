// Stand-in for Minecraft's ClientPacketListener: the host is not available here. The client's link to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Host: the server-side player this connection belongs to. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
