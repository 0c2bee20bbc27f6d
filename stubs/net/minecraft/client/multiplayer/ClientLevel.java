// Stand-in for Minecraft's ClientLevel: the host is not available here. Mirrors the server level of the player's dimension.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * Blocks read through to the server level (same Terrain). Entities are client copies: {@link #sync}
 * creates a copy for each new server entity (same type, id and UUID; complex spawn data passed
 * through a buffer), copies position, rotation, motion and synched data, and removes copies
 * whose server entity is gone. The player's server player is mirrored by the LocalPlayer.
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    private final Minecraft minecraft;
    private final ServerLevel server;
    private final List<Player> players = new ArrayList<>();
    private final ClientClockManager clockManager = new ClientClockManager();
    private int skyFlashTime;

    public ClientLevel(Minecraft minecraft, ServerLevel server) {
        super(server.dimension(), true, server.terrain());
        this.minecraft = minecraft;
        this.server = server;
        this.gameTime = server.getGameTime();
    }

    /** Host: the server level this level mirrors. */
    public ServerLevel serverLevel() {
        return server;
    }

    /** Host: the client's own player, mirroring {@code serverPlayer}. */
    public LocalPlayer addPlayer(ServerPlayer serverPlayer) {
        LocalPlayer p = new LocalPlayer(this, serverPlayer);
        copyState(serverPlayer, p);
        p.setOldPosAndRot();
        players.add(p);
        addFreshEntity(p);
        return p;
    }

    @Override
    public List<? extends Player> players() {
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entityList();
    }

    /** Host: brings the copies in line with the server level. */
    public void sync() {
        gameTime = server.getGameTime();
        clockManager.setAll(gameTime);
        if (skyFlashTime > 0) skyFlashTime--;
        ServerPlayer own = minecraft.serverPlayer();
        List<Entity> live = server.entityList();
        for (Entity e : live) {
            if (e instanceof ServerPlayer && e != own) continue;
            Entity c = getEntity(e.getId());
            if (c == null || c.getType() != e.getType() && !(c instanceof LocalPlayer)) {
                if (c != null) c.discard();
                c = copyOf(e);
                if (c == null) continue;
            }
            copyState(e, c);
        }
        for (Entity c : entityList()) {
            Entity e = server.getEntity(c.getId());
            if (e == null || e.isRemoved()) {
                if (c instanceof LocalPlayer) continue;
                c.discard();
            }
        }
        purgeRemoved();
    }

    @Nullable
    private Entity copyOf(Entity e) {
        Entity c = e.getType().create(this, EntitySpawnReason.LOAD);
        if (c == null) return null;
        c.setId(e.getId());
        c.setUUID(e.getUUID());
        c.tickCount = e.tickCount;
        if (e instanceof IEntityWithComplexSpawn s && c instanceof IEntityWithComplexSpawn cs) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            s.writeSpawnData(buf);
            cs.readSpawnData(buf);
            buf.release();
        }
        copyState(e, c);
        c.xo = e.getX();
        c.yo = e.getY();
        c.zo = e.getZ();
        c.yRotO = e.getYRot();
        c.xRotO = e.getXRot();
        addFreshEntity(c);
        return c;
    }

    private static void copyState(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setYHeadRot(from.getYHeadRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.getEntityData().copyFrom(from.getEntityData());
    }

    /**
     * Host: ticks the copies (client-side branches run), then puts back the server's state, so a
     * copy shows where its server entity is. The LocalPlayer is not ticked: the server player moves.
     */
    public void tickEntities() {
        for (Entity c : entityList()) {
            if (c instanceof LocalPlayer) continue;
            tickEntity(c);
            Entity e = server.getEntity(c.getId());
            if (e != null && !c.isRemoved()) copyState(e, c);
        }
        purgeRemoved();
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    public DimensionType dimensionType() {
        return DimensionType.DEFAULT;
    }

    public ClientClockManager clockManager() {
        return clockManager;
    }

    /** The sky flashes as with lightning for this many ticks. */
    public void setSkyFlashTime(int ticks) {
        skyFlashTime = ticks;
    }
}
