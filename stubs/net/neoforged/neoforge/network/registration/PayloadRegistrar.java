// Stand-in for NeoForge's PayloadRegistrar: the host is not available here.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Records each payload type with its codec and handler, per receiving side. PacketDistributor
 * delivers through {@link #deliver}: encode, decode a copy, hand the copy to the handler.
 */
public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new HashMap<>();

    /** Both sides run in this process, so the channel version always matches. */
    public PayloadRegistrar(String version) {
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T copy = codec.decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + payload.type() + " left " + buf.readableBytes() + " bytes unread");
            buf.release();
            handler.handle(copy, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            work.run();
        }
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_CLIENT, type, new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_SERVER, type, new Entry<>(codec, handler));
        return this;
    }

    private static void add(Map<CustomPacketPayload.Type<?>, Entry<?>> side, CustomPacketPayload.Type<?> type, Entry<?> e) {
        if (side.putIfAbsent(type, e) != null) throw new IllegalStateException("Payload " + type + " registered twice");
    }

    /** Host: hands a payload to the handler of the receiving side (toClient: client handler, else server handler). */
    public static void deliver(boolean toClient, CustomPacketPayload payload, Player receiver) {
        Entry<?> e = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type());
        if (e == null)
            throw new UnsupportedOperationException("No " + (toClient ? "client" : "server") + "-bound registration for payload " + payload.type());
        e.deliver(payload, receiver);
        System.out.println("[payload] " + (toClient ? "client" : "server") + " got " + payload.type().id());
    }
}
