// Stand-in for Minecraft's PlayerList: the host is not available here.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server: login (new at the overworld spawn, or as saved at logout), logout, respawn after death. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Each logged-out player's saved data by name, with its dimension ("Dimension"). */
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** A player joins: a known one where it logged out, as it was saved; a new one on the overworld spawn. */
    public ServerPlayer login(String name, GameType mode) {
        CompoundTag tag = saved.remove(name);
        Identifier dim = tag == null ? null : Identifier.tryParse(tag.getStringOr("Dimension", ""));
        ServerLevel l = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (l == null) l = server.overworld();
        ServerPlayer p = new ServerPlayer(server, l, name);
        if (tag != null) {
            p.load(new ValueInput(tag));
        } else {
            BlockPos s = l.getRespawnData().pos();
            p.snapTo(s.getX() + 0.5, s.getY(), s.getZ() + 0.5, 0, 0);
            p.setGameMode(mode);
        }
        players.add(p);
        l.addPlayer(p);
        System.out.println("[host] " + name + " joined the game");
        return p;
    }

    /** The player leaves: PlayerLoggedOutEvent, its data saved, then out of the level and the list. */
    public void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        CompoundTag tag = new CompoundTag();
        p.saveWithoutId(new ValueOutput(tag));
        tag.putString("Dimension", p.level().dimension().identifier().toString());
        saved.put(p.getScoreboardName(), tag);
        p.level().removePlayer(p);
        players.remove(p);
        System.out.println("[host] " + p.getScoreboardName() + " left the game");
    }

    /**
     * A dead player comes back as a new object at the overworld spawn (same UUID, name, game mode,
     * and NeoForge's "PlayerPersisted" data); posts PlayerEvent.Clone and PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel l = server.overworld();
        ServerPlayer p = new ServerPlayer(server, l, old.getScoreboardName());
        p.setUUID(old.getUUID());
        p.setGameMode(old.gameMode());
        CompoundTag keep = old.getPersistentData().getCompoundOrEmpty("PlayerPersisted");
        if (!keep.isEmpty()) p.getPersistentData().put("PlayerPersisted", keep.copy());
        BlockPos s = l.getRespawnData().pos();
        p.snapTo(s.getX() + 0.5, s.getY(), s.getZ() + 0.5, 0, 0);
        old.level().removePlayer(old);
        old.remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        players.set(players.indexOf(old), p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, old.isDeadOrDying()));
        l.addPlayer(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        return p;
    }
}
