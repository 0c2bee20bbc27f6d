// Stand-in for NeoForge's PacketDistributor: the host is not available here.
package net.neoforged.neoforge.network;

import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Integrated server: both sides run in this process, so sending is encoding and handing over. */
public final class PacketDistributor {
    /** Set by the client stand-in (Minecraft): its player, or null while no client player exists. */
    public static Supplier<Player> clientPlayer = () -> null;

    private PacketDistributor() {}

    /** Reaches the player only when it is the running client's player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = clientPlayer.get();
        if (client == null || !client.getUUID().equals(player.getUUID())) return;
        PayloadRegistrar.deliver(true, payload, client);
    }

    /** Host: ClientPacketDistributor.sendToServer calls this with the server-side player of the client. */
    public static void receiveOnServer(ServerPlayer sender, CustomPacketPayload payload) {
        PayloadRegistrar.deliver(false, payload, sender);
    }
}
