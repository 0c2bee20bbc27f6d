// Stand-in for Minecraft's LocalPlayer: the host is not available here. The client's copy of its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Same id and UUID as its server player; the client level copies the server player's state into it. */
public class LocalPlayer extends Player {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
    }
}
