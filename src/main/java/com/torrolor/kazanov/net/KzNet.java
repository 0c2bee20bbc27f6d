/*
 * Defines the mod's network payloads and registers them on one channel: three server-to-client
 * messages carrying effect, scene and sky parameters, and one client-to-server message reporting
 * which dimension the client has loaded. Server code sends payloads through near or to. On the
 * client, each arriving payload is queued onto the main thread and passed to a replaceable
 * callback. The server stores each ready report in READY, and ready() compares that entry with the
 * player's current dimension.
 */
package com.torrolor.kazanov.net;

import com.torrolor.kazanov.AosoKazanov;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Пейлоды канала "1". */
public final class KzNet {
    /** Измерение, о готовности мира в котором сообщил клиент игрока (по UUID игрока). */
    public static final Map<UUID, String> READY = new ConcurrentHashMap<>();
    private KzNet() {}

    /** Клиент игрока сообщил о готовности именно в его текущем измерении. */
    public static boolean ready(ServerPlayer p) {
        // Dimension ids are compared as strings, for example "minecraft:the_nether". A player with
        // no report yet gets null from the map, and equals(null) is false, so that player is not
        // ready. A report left from an earlier dimension also fails, so after a dimension change
        // the client must report again.
        return p.level().dimension().identifier().toString().equals(READY.get(p.getUUID()));
    }

    /** kind, две точки (x,y,z и x2,y2,z2), a, b, c, color, life, extra, data[] */
    public record FxMsg(int kind, double x, double y, double z,
                        double x2, double y2, double z2,
                        float a, float b, float c, int color, int life, int extra,
                        int[] data) implements CustomPacketPayload {
        public static final Type<FxMsg> TYPE = new Type<>(AosoKazanov.id("fx"));
        /**
         * The encoder and decoder must handle the fields in the same order and with the same
         * widths: kind, life and extra as VarInt, color as a fixed four-byte int, then data as a
         * length-prefixed VarInt list. Changing one side without the other misreads every later
         * field.
         */
        public static final StreamCodec<FriendlyByteBuf, FxMsg> CODEC = StreamCodec.of(
            (buf, m) -> { buf.writeVarInt(m.kind); buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z);
                buf.writeDouble(m.x2); buf.writeDouble(m.y2); buf.writeDouble(m.z2);
                buf.writeFloat(m.a); buf.writeFloat(m.b); buf.writeFloat(m.c);
                buf.writeInt(m.color); buf.writeVarInt(m.life); buf.writeVarInt(m.extra); buf.writeVarIntArray(m.data); },
            buf -> new FxMsg(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarIntArray()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Both accessors build a new Vec3 from the stored coordinates on each call.
         */
        public Vec3 p() { return new Vec3(x, y, z); }
        public Vec3 p2() { return new Vec3(x2, y2, z2); }
    }

    public record SceneMsg(int scene, int entity, double x, double y, double z,
                           float yaw, long start) implements CustomPacketPayload {
        public static final Type<SceneMsg> TYPE = new Type<>(AosoKazanov.id("scene"));
        public static final StreamCodec<FriendlyByteBuf, SceneMsg> CODEC = StreamCodec.of(
            (buf, m) -> { buf.writeVarInt(m.scene + 1); buf.writeVarInt(m.entity);
                buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z);
                buf.writeFloat(m.yaw); buf.writeLong(m.start); },
            buf -> new SceneMsg(buf.readVarInt() - 1, buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readFloat(), buf.readLong()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Параметры эффектов неба. */
    public record SkyMsg(float crack, float red, float moon, float eclipse,
                         float earth, float galaxies, float split, int worlds, int phase,
                         double kx, double ky, double kz,
                         float wheel, float shatter) implements CustomPacketPayload {
        public static final Type<SkyMsg> TYPE = new Type<>(AosoKazanov.id("sky"));
        public static final StreamCodec<FriendlyByteBuf, SkyMsg> CODEC = StreamCodec.of(
            (buf, m) -> { buf.writeFloat(m.crack); buf.writeFloat(m.red);
                buf.writeFloat(m.moon); buf.writeFloat(m.eclipse); buf.writeFloat(m.earth);
                buf.writeFloat(m.galaxies); buf.writeFloat(m.split);
                buf.writeInt(m.worlds); buf.writeVarInt(m.phase);
                buf.writeDouble(m.kx); buf.writeDouble(m.ky); buf.writeDouble(m.kz);
                buf.writeFloat(m.wheel); buf.writeFloat(m.shatter); },
            buf -> new SkyMsg(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
        /**
         * Every parameter is zero, and the record is immutable, so this one shared instance can be
         * sent any number of times.
         */
        public static final SkyMsg CLEAR = new SkyMsg(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** Клиент зашёл в мир этого измерения. */
    public record ReadyMsg(String dim) implements CustomPacketPayload {
        public static final Type<ReadyMsg> TYPE = new Type<>(AosoKazanov.id("ready"));
        public static final StreamCodec<FriendlyByteBuf, ReadyMsg> CODEC = StreamCodec.of(
            (buf, m) -> buf.writeUtf(m.dim), buf -> new ReadyMsg(buf.readUtf()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar("1");
        // enqueueWork runs the callback on the client main thread, not the network thread. The
        // lambda reads the static field when the work runs, so replacing onFx also affects packets
        // that are already queued.
        r.playToClient(FxMsg.TYPE, FxMsg.CODEC, (m, ctx) -> ctx.enqueueWork(() -> onFx.accept(m)));
        r.playToClient(SceneMsg.TYPE, SceneMsg.CODEC, (m, ctx) -> ctx.enqueueWork(() -> onScene.accept(m)));
        r.playToClient(SkyMsg.TYPE, SkyMsg.CODEC, (m, ctx) -> ctx.enqueueWork(() -> onSky.accept(m)));
        // The UUID comes from the connection's player, not from the payload, and a newer report
        // overwrites that player's previous dimension.
        r.playToServer(ReadyMsg.TYPE, ReadyMsg.CODEC, (m, ctx) ->
            ctx.enqueueWork(() -> READY.put(ctx.player().getUUID(), m.dim)));
    }

    /** Клиентские обработчики. */
    public static Consumer<FxMsg> onFx = m -> {};
    /**
     * Until client code assigns these fields, the no-op defaults silently drop every received
     * payload of their type.
     */
    public static Consumer<SceneMsg> onScene = m -> {};
    public static Consumer<SkyMsg> onSky = m -> {};

    public static void near(ServerLevel l, Vec3 at, double range, CustomPacketPayload m) {
        // A range of zero or less reaches every player in the level. Otherwise the squared
        // distances are compared, so a range of 16 reaches players whose squared distance is
        // strictly below 256, meaning under 16 blocks away.
        for (ServerPlayer p : l.players())
            if (range <= 0 || p.distanceToSqr(at) < range * range)
                PacketDistributor.sendToPlayer(p, m);
    }

    /**
     * Sends to a single player with no distance or readiness check.
     */
    public static void to(ServerPlayer p, CustomPacketPayload m) {
        PacketDistributor.sendToPlayer(p, m);
    }
}
