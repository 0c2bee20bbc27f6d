/*
 * Runs the server side of Kazanov fights. begin gathers the caller and nearby players, saves where
 * each one stood and queues a Pending trip. The server tick waits until the destination is ready,
 * or until 800 ticks pass, and then arrive teleports the group and spawns a KazanovEntity. Scene
 * hooks fill a static FROZEN map of players to the Kazanov they are watching; while a player is in
 * it, incoming damage is cancelled and horizontal motion is stopped. victory, abandon and the
 * lone-player timer all end in goHome, which reads the return point from persistent data. Event
 * handlers keep flight, freeze state, the client sky and items lost on death consistent across
 * dimension changes, death and respawn, and Data persists a counter that spaces each fight's arena
 * apart.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Starts Kazanov fights, moves players between the fight dimensions and home,
 *  and keeps them safe while scenes play. */
public final class Arena {

    /**
     * Persistent-data key for the compound that saveReturn writes (dimension id, x, y, z, yaw);
     * toRuin checks whether it is present to tell that a player already has a return point.
     */
    private static final String RET = "aoso_kz_return";
    /**
     * Key of a boolean marker meaning starBond granted flight, so flight is only taken back from
     * players who carry it.
     */
    private static final String FLY = "aoso_kz_fly";
    /**
     * Key of the list of encoded item stacks that onDrops saves when a player dies in a fight
     * dimension; onClone gives them back.
     */
    private static final String KEPT = "aoso_kz_kept";
    /**
     * Key of the ruin center packed with BlockPos.asLong, which onPlayerTick uses to lift players
     * who fall below y -30.
     */
    private static final String RUINC = "aoso_kz_ruin";

    /** Players frozen mid-scene -> the Kazanov they are watching. */
    private static final Map<UUID, UUID> FROZEN = new HashMap<>();

    private Arena() {
    }

    /**
     * Hooks every handler onto the given bus; the logout listener removes the player's entry from
     * KzNet.READY so the set does not keep players who have left.
     */
    public static void register(IEventBus bus) {
        bus.addListener(Arena::onPlayerTick);
        bus.addListener(Arena::onDamage);
        bus.addListener(Arena::onDrops);
        bus.addListener(Arena::onClone);
        bus.addListener(Arena::onRespawn);
        bus.addListener(Arena::onChangeDim);
        bus.addListener(Arena::onServerTick);
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> KzNet.READY.remove(e.getEntity().getUUID()));
    }

    /** Starts a fight for the player and everyone near them; inside a fight dimension it sends the player home instead. */
    public static void begin(ServerPlayer player, int phase) {
        MinecraftServer s = player.level().getServer();
        if (KzReg.isKzLevel(player.level().dimension())) {
            // Already in a fight dimension: send the player back.
            goHome(player);
            player.sendOverlayMessage(Component.translatable("aoso_kazanov.sigil.left").withStyle(ChatFormatting.GRAY));
            return;
        }
        ServerLevel echo = s.getLevel(KzReg.ECHO);
        ServerLevel ruin = s.getLevel(KzReg.RUIN);
        // Both fight dimensions must exist; if either is absent the player gets a plain message,
        // and nothing is saved or queued.
        if (echo == null || ruin == null) {
            player.sendSystemMessage(Component.literal("Kazanov's worlds are missing (aoso_kazanov:echo / ruin)."));
            return;
        }
        // Takes this world's fight number and advances the stored counter; the first fight gets 0,
        // and the number spaces this fight's arena apart from earlier ones.
        int n = Arena.Data.get(s).next();
        // The whole group travelling together (within 24 blocks of the caller).
        List<ServerPlayer> group = new ArrayList<>();
        // Because && binds tighter than ||, the caller is always included, even as a spectator;
        // other players must be within 24 blocks and not spectating.
        for (ServerPlayer p : player.level().players())
            if (p == player || p.distanceTo(player) < 24 && !p.isSpectator()) group.add(p);
        // Return points are saved before anything moves, so goHome later brings each member back
        // to where they stood when the fight was called.
        for (ServerPlayer p : group) saveReturn(p);
        // The caller's facing becomes the group's facing on arrival and decides where Kazanov
        // spawns relative to them.
        float yaw = player.getYRot();
        List<UUID> ids = new ArrayList<>();
        for (ServerPlayer p : group) ids.add(p.getUUID());

        Pending pd;
        if (Phase.ruin(phase)) {
            // Ruin phases: the ruin is built now and everyone arrives there.
            BlockPos rc = ruinCenter(n);
            // The ruin is built right here; Pending.ready then holds the trip while Wreck.busy
            // reports the ruin level busy.
            RuinBuilder.build(ruin, rc);
            pd = new Pending(ids, ruin, rc, phase, n, yaw);
        } else {
            // Echo phases: find clear land offset per fight and keep its chunks loaded.
            BlockPos c = land(echo, player.getBlockX() + n * 4000, player.getBlockZ());
            ChunkPos cp = ChunkPos.containing(c);
            // A radius-5 ticket around the arrival chunk makes the server load the area, so the
            // 5x5 chunk check in Pending.ready can pass.
            echo.getChunkSource().addTicketWithRadius(KzReg.ARRIVAL_TICKET.get(), cp, 5);
            pd = new Pending(ids, echo, c, phase, n, yaw);
        }
        // From here on, onServerTick owns the trip, repeating the heartbeat and the overlay until
        // arrival.
        PENDING.add(pd);
        for (ServerPlayer p : group) {
            p.sendOverlayMessage(Component.translatable("aoso_kazanov.coming").withStyle(ChatFormatting.DARK_RED));
            p.level().playSound(null, p.blockPosition(), KzReg.snd("heartbeat"), SoundSource.HOSTILE, 1.5f, 0.8f);
        }
    }

    /** First point on rings around (x,z) whose surroundings avoid water, beach, mountain,
     *  windswept and swamp biomes; falls back to (x,z). */
    static BlockPos land(ServerLevel l, int x, int z) {
        // Searches 13 rings. Ring r has radius r*120 blocks and r*8 evenly spaced points, and ring
        // 0 is the start point itself. That gives at most 1 + 8*78 = 625 candidates, the farthest
        // 1440 blocks away.
        for (int ring = 0; ring <= 12; ring++) {
            int pts = ring == 0 ? 1 : ring * 8;
            for (int i = 0; i < pts; i++) {
                double a = i * Math.PI * 2 / pts;
                int px = x + (int) (Math.cos(a) * ring * 120), pz = z + (int) (Math.sin(a) * ring * 120);
                boolean ok = true;
                // Each candidate is tested at 9 samples: its own position and 8 points 56 blocks
                // away at 45-degree steps. One bad biome rejects the candidate, and the ok check
                // in the loop condition stops further sampling.
                for (int j = 0; j < 9 && ok; j++) {
                    int qx = px + (j == 0 ? 0 : (int) (Math.cos(j * Math.PI / 4) * 56));
                    int qz = pz + (j == 0 ? 0 : (int) (Math.sin(j * Math.PI / 4) * 56));
                    // Biome coordinates are quarter-block cells, so x and z are shifted right by
                    // 2, and 16 corresponds to block height 64.
                    Holder<Biome> b = l.getUncachedNoiseBiome(qx >> 2, 16, qz >> 2);
                    if (b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_DEEP_OCEAN) || b.is(BiomeTags.IS_RIVER)
                        || b.is(BiomeTags.IS_BEACH) || b.is(BiomeTags.IS_MOUNTAIN)) ok = false;
                    if (b.is(Biomes.WINDSWEPT_HILLS) || b.is(Biomes.WINDSWEPT_GRAVELLY_HILLS)) ok = false;
                    if (b.is(Biomes.MANGROVE_SWAMP) || b.is(Biomes.SWAMP)) ok = false;
                }
                // The first passing point wins, in ring order and then angle order, so closer land
                // is preferred.
                if (ok) return new BlockPos(px, 64, pz);
            }
        }
        // If all 625 candidates fail, the fight still goes ahead at the unfiltered start point.
        return new BlockPos(x, 64, z);
    }

    /** Fights wait here until their destination is ready. */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * One queued trip: member UUIDs, target level and center, starting phase, fight number and the
     * caller's yaw. age counts the server ticks since the trip was queued.
     */
    private static final class Pending {
        final List<UUID> players;
        final ServerLevel level;
        final BlockPos center;
        final int phase, n;
        final float yaw;
        int age;

        Pending(List<UUID> players, ServerLevel level, BlockPos center, int phase, int n, float yaw) {
            this.players = players;
            this.level = level;
            this.center = center;
            this.phase = phase;
            this.n = n;
            this.yaw = yaw;
        }

        /**
         * A ruin trip waits for Wreck.busy to clear. An echo trip waits until every chunk in the
         * 5x5 square around the center is loaded, which getChunkNow reports without loading
         * anything itself.
         */
        boolean ready() {
            if (level.dimension() == KzReg.RUIN) return !Wreck.busy(level);
            int cx = center.getX() >> 4, cz = center.getZ() >> 4;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    if (level.getChunkSource().getChunkNow(cx + dx, cz + dz) == null) return false;
            return true;
        }
    }

    /**
     * Advances every queued trip by one tick, plays its build-up and hands it to arrive once it is
     * ready or has timed out.
     */
    private static void onServerTick(ServerTickEvent.Post e) {
        // The profiler tick runs on every server tick, before the early return for an empty queue.
        Prof.tick(e.getServer());
        if (PENDING.isEmpty()) return;
        // An explicit iterator lets finished entries be removed during the loop.
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pd = it.next();
            pd.age++;
            // Every 20 ticks each online member hears a heartbeat whose pitch rises 0.002 per
            // tick, so it reaches 0.8 + 200*0.002 = 1.2 after 200 ticks. The overlay repeats every
            // 40 ticks, and the FxMsg intensity climbs the same way from 0.3.
            if (pd.age % 20 == 0) for (UUID u : pd.players) {
                ServerPlayer p = e.getServer().getPlayerList().getPlayer(u);
                // Members who have logged off are skipped here and are left out again in arrive.
                if (p == null) continue;
                p.level().playSound(null, p.blockPosition(), KzReg.snd("heartbeat"),
                    SoundSource.HOSTILE, 1.5f, 0.8f + pd.age * 0.002f);
                if (pd.age % 40 == 0)
                    p.sendOverlayMessage(Component.translatable("aoso_kazanov.coming").withStyle(ChatFormatting.DARK_RED));
                KzNet.to(p, new KzNet.FxMsg(8, p.getX(), p.getY(), p.getZ(),
                    0, 0, 0, 0.3f + pd.age * 0.002f, 0, 0, 0, 14, 0, new int[0]));
            }
            if (!pd.ready() && pd.age <= 800) continue; // wait until the destination is ready, up to 40 seconds
            // The entry is removed before arrive so the trip runs only once; a trip that passes
            // age 800 arrives even if its destination chunks are still not loaded.
            it.remove();
            arrive(e.getServer(), pd);
        }
    }

    /**
     * Teleports the live members of a trip and spawns the Kazanov that runs the fight, choosing
     * its phase and opening scene from the requested phase.
     */
    private static void arrive(MinecraftServer s, Pending pd) {
        List<ServerPlayer> group = new ArrayList<>();
        for (UUID u : pd.players) {
            ServerPlayer p = s.getPlayerList().getPlayer(u);
            // Only online, living members travel and count as fighters; if none are left, no
            // Kazanov is spawned and the trip simply ends.
            if (p != null && p.isAlive()) group.add(p);
        }
        if (group.isEmpty()) return;
        float yaw = pd.yaw;
        // Horizontal unit vector of the caller's facing (pitch 0), used to place Kazanov ahead of
        // the group.
        Vec3 f = Vec3.directionFromRotation(0, yaw);
        int phase = pd.phase;
        ServerLevel lv = pd.level;

        if (lv.dimension() == KzReg.RUIN) {
            BlockPos rc = pd.center;
            int i = 0;
            // Each member gets its own index i, which spreads the group along a spiral around the
            // ruin center.
            for (ServerPlayer p : group) toRuinPlayer(p, lv, rc, i++, yaw);
            KazanovEntity kr = new KazanovEntity(KzReg.KAZANOV.get(), lv);
            kr.begun = true;
            kr.arena = pd.n;
            kr.ruinCenter = rc;
            kr.startPlayers = group.size();
            kr.startPhase = phase;
            for (ServerPlayer p : group) kr.fighters.add(p.getUUID());
            // Kazanov stands 16 blocks along the facing and 2 blocks above the center, turned 180
            // degrees to face the players.
            Vec3 at = Vec3.atBottomCenterOf(rc).add(f.scale(16)).add(0, 2, 0);
            kr.snapTo(at.x, at.y, at.z, yaw + 180, 0);
            lv.addFreshEntity(kr);
            // The entity starts one phase below the requested one but never below 1, so phase 4
            // sets phase 3 and phase 1 stays 1.
            kr.setPhase(phase - 1 >= 1 ? phase - 1 : 1);
            kr.sky(0, 0.10f, 0, 0, 1f, 0, 0);
            // Phase 8 opens with scene 13, the same scene toRuin plays when crossing over; every
            // other phase opens with the scene of its own number, with a delay of 50.
            kr.startSceneSoon(phase == 8 ? 13 : phase, 50);
        } else {
            int bx = pd.center.getX(), bz = pd.center.getZ();
            KazanovEntity k = new KazanovEntity(KzReg.KAZANOV.get(), lv);
            k.begun = true;
            k.arena = pd.n;
            k.startPlayers = group.size();
            k.startPhase = phase;
            for (ServerPlayer p : group) k.fighters.add(p.getUUID());
            // The center height comes from the heightmap that ignores leaves, replacing the y 64
            // that land returned.
            k.echoCenter = new BlockPos(bx, lv.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz), bz);
            Wreck.clearTrees(lv, k.echoCenter, 12);
            // The group lands around the center, Kazanov appears ahead of them.
            {
                int i = 0;
                for (ServerPlayer p : group) {
                    // Members land in rows of three, 2 blocks apart: i%3-1 gives x offsets of -2,
                    // 0 and 2, and i/3 gives the row, so member 4 lands at x offset 0, z offset 2.
                    // Each spot is lifted to its own surface height plus 0.1.
                    double ox = (i % 3 - 1) * 2.0, oz = (i / 3) * 2.0;
                    int y = lv.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(bx + ox), Mth.floor(bz + oz));
                    p.teleportTo(lv, bx + 0.5 + ox, y + 0.1, bz + 0.5 + oz, Set.of(), yaw, 0, true);
                    i++;
                }
                // Kazanov stands farther off in phase 1 (22 blocks instead of 16) and faces back
                // toward the group.
                double dist = phase == 1 ? 22 : 16;
                double kx = bx + 0.5 + f.x * dist, kz = bz + 0.5 + f.z * dist;
                double ky = lv.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(kx), Mth.floor(kz));
                k.snapTo(kx, ky, kz, yaw + 180, 0);
                lv.addFreshEntity(k);
            }
            // Same phase rule as the ruin branch; from phase 5 on, the entity also starts with
            // crack set to 0.8.
            if (phase > 1) {
                k.setPhase(phase - 1);
                if (phase >= 5) k.crack = 0.8f;
            } else k.setPhase(1);
            k.startSceneSoon(phase, 50);
        }
    }

    /** A separate ruin spot per fight, 3000 blocks apart. */
    static BlockPos ruinCenter(int n) {
        // Fight 0 sits at (0,120,0) and fight 2 at (6000,120,0).
        return new BlockPos(n * 3000, 120, 0);
    }

    /** Turns a Kazanov that was not started through {@link #begin} into a fight with the players near it. */
    public static void adopt(KazanovEntity k) {
        // The fight is centered wherever the Kazanov already stands.
        k.echoCenter = k.blockPosition();
        if (k.level() instanceof ServerLevel sl) {
            // The arena number and fighters are only filled on a server level; on any other level
            // they are left as they are.
            k.arena = Arena.Data.get(sl.getServer()).next();
            for (Player p : k.fightersNear()) {
                k.fighters.add(p.getUUID());
                // Only players outside the fight dimensions get a return point.
                if (p instanceof ServerPlayer sp && !KzReg.isKzLevel(sp.level().dimension())) saveReturn(sp);
            }
        }
        // Set to at least 1 even when no one is near, so startPlayers is never 0.
        k.startPlayers = Math.max(1, k.fighters.size());
        k.setPhase(1);
        // Unlike in arrive, the opening scene starts at once instead of after a delay.
        k.startScene(1);
    }

    /** Copies the fight state from one Kazanov onto another. */
    private static void copyFight(KazanovEntity from, KazanovEntity to) {
        // Marks the target as begun and copies each fight field; fighters are added to any the
        // target already holds.
        to.begun = true;
        to.arena = from.arena;
        to.echoCenter = from.echoCenter;
        to.ruinCenter = from.ruinCenter;
        to.startPlayers = from.startPlayers;
        to.startPhase = from.startPhase;
        to.fighters.addAll(from.fighters);
    }

    /** Builds the ruin ahead of the crossing, once per fight. */
    public static void prepareRuin(KazanovEntity k) {
        // The ruinBuilt flag is set before building, so prepareRuin and toRuin build each fight's
        // ruin at most once; on a non-server level nothing happens.
        if (!(k.level() instanceof ServerLevel from) || k.ruinBuilt) return;
        ServerLevel ruin = from.getServer().getLevel(KzReg.RUIN);
        if (ruin == null) return;
        k.ruinBuilt = true;
        // Uses the same center that toRuin later derives from the arena number.
        RuinBuilder.build(ruin, ruinCenter(k.arena));
    }

    /** Moves Kazanov and every player near him to the ruin and continues the fight there. */
    public static void toRuin(KazanovEntity k) {
        if (!(k.level() instanceof ServerLevel from)) return;
        ServerLevel ruin = from.getServer().getLevel(KzReg.RUIN);
        if (ruin == null) return;
        BlockPos rc = ruinCenter(k.arena);
        k.ruinCenter = rc;
        // The ruin is built here only if prepareRuin has not already built it.
        if (!k.ruinBuilt) RuinBuilder.build(ruin, rc);
        float yaw = k.getYRot();
        Vec3 f = Vec3.directionFromRotation(0, yaw);
        int i = 0;
        // The player list is copied because teleporting players out of this level changes it
        // during the loop.
        for (Player p : new ArrayList<>(from.players())) {
            // Players within 400 blocks go along. An existing return point is kept, so a player
            // who came from the overworld still returns there rather than to the echo dimension.
            if (!(p instanceof ServerPlayer sp) || p.distanceTo(k) > 400) continue;
            if (!sp.getPersistentData().contains(RET)) saveReturn(sp);
            // Players face yaw+180 while Kazanov keeps yaw, so the two sides face each other
            // across the center.
            toRuinPlayer(sp, ruin, rc, i++, yaw + 180);
        }
        // Kazanov arrives on the opposite side of the ruin center, facing the players.
        Vec3 at = Vec3.atBottomCenterOf(rc).add(f.scale(-14)).add(0, 2, 0);
        // The sky is cleared for nearby clients in the old level before Kazanov leaves it; the
        // scene is set up and summons are cleared before the teleport.
        KzNet.near(from, k.position(), 0, KzNet.SkyMsg.CLEAR);
        k.sceneAfterTravel(13, at, yaw);
        k.clearSummons(from);
        // A teleport across dimensions hands back a new entity object, so the sky and ruinCenter
        // are set on the result rather than on k.
        if (k.teleport(new TeleportTransition(ruin, at, Vec3.ZERO, yaw, 0,
                TeleportTransition.DO_NOTHING)) instanceof KazanovEntity nk) {
            nk.sky(0, 0.10f, 0, 0, 0.3f, 0, 0);
            nk.ruinCenter = rc;
        }
    }

    private static void toRuinPlayer(ServerPlayer p, ServerLevel ruin, BlockPos rc, int i, float yaw) {
        // Spiral placement uses angle i*1.1 radians and radius 3+i: player 0 lands 3 blocks east
        // of the center, and player 2 lands 5 blocks out at about 126 degrees. Everyone arrives 4
        // blocks above the center's y.
        double a = i * 1.1;
        double x = rc.getX() + 0.5 + Math.cos(a) * (3 + i), z = rc.getZ() + 0.5 + Math.sin(a) * (3 + i);
        // Remembered so a player falling out of the ruin can be brought back.
        p.getPersistentData().putLong(RUINC, rc.asLong());
        p.teleportTo(ruin, x, rc.getY() + 4, z, Set.of(), yaw, 0, true);
        // Grants flight for the ruin and sets the FLY marker.
        starBond(p, true);
    }

    /** Freezes players near Kazanov while his scene plays. */
    public static void sceneStart(KazanovEntity k, ServerLevel l, int id) {
        // Every player within 400 blocks is tied to this Kazanov; an entry that already names
        // another Kazanov is replaced.
        for (Player p : l.players())
            if (p.distanceTo(k) < 400) FROZEN.put(p.getUUID(), k.getUUID());
    }

    /** Ends a scene: frees players stuck in blocks and lifts the freeze. */
    public static void sceneEnd(KazanovEntity k, ServerLevel l, int id) {
        // Only non-spectator server players within 400 blocks whose slightly shrunken box still
        // collides with blocks are moved.
        for (Player p : l.players()) {
            if (!(p instanceof ServerPlayer sp) || p.distanceTo(k) > 400 || p.isSpectator()
                || l.noCollision(p, p.getBoundingBox().deflate(0.05))) continue;
            // Climb out of whatever the fight built on top of the ground.
            int x = p.getBlockX(), z = p.getBlockZ();
            int top = l.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            if (top <= l.getMinY() + 1) top = (int) Math.ceil(k.getY()) + 2; // no ground below → just above Kazanov
            // Only y changes, and fall distance is reset so the lift is not counted as a fall.
            sp.teleportTo(p.getX(), top + 0.1, p.getZ());
            sp.resetFallDistance();
        }
        // First releases players held by this Kazanov, then removes every entry whose player is
        // not in this level, whichever Kazanov that entry names.
        FROZEN.values().removeIf(v -> v.equals(k.getUUID()));
        FROZEN.keySet().removeIf(u -> l.getPlayerByUUID(u) == null);
    }

    /**
     * Only players can be frozen; onDamage uses this to cancel all their incoming damage while a
     * scene plays.
     */
    public static boolean frozen(Entity e) {
        return e instanceof Player && FROZEN.containsKey(e.getUUID());
    }

    private static void onDamage(LivingIncomingDamageEvent e) {
        if (frozen(e.getEntity())) e.setCanceled(true);
    }

    /** Gives the chains, shows the victory titles and sends nearby players home. */
    public static void victory(KazanovEntity k) {
        if (!(k.level() instanceof ServerLevel l)) return;
        for (Player p : new ArrayList<>(l.players())) {
            // Every server player within 500 blocks is rewarded, whether or not they were listed
            // among the fighters.
            if (!(p instanceof ServerPlayer sp) || p.distanceTo(k) > 500) continue;
            ItemStack chains = new ItemStack(KzReg.CHAINS.get());
            // Chains that do not fit in the inventory are dropped at the player.
            if (!sp.getInventory().add(chains)) sp.drop(chains, false, Prediction.SERVER_ONLY);
            // Title timings are in ticks: 10 to fade in, 90 to stay, 30 to fade out.
            sp.connection.send(new ClientboundSetTitlesAnimationPacket(10, 90, 30));
            sp.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("aoso_kazanov.victory.title").withStyle(ChatFormatting.GOLD)));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("aoso_kazanov.victory.sub").withStyle(ChatFormatting.GRAY)));
            sp.sendSystemMessage(Component.translatable("aoso_kazanov.victory.chat").withStyle(ChatFormatting.GOLD));
            goHome(sp);
            // This runs after goHome, so the sound plays at the player's home position and level.
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        }
        // Freeze entries naming this Kazanov are removed before the entity is discarded, since
        // goHome only frees the players it moves.
        FROZEN.values().removeIf(v -> v.equals(k.getUUID()));
        k.discard();
    }

    /** The fight ends without a victory: nearby players in a fight dimension are sent home and Kazanov is removed. */
    public static void abandon(KazanovEntity k, boolean reward) {
        if (!(k.level() instanceof ServerLevel l)) return;
        for (Player p : new ArrayList<>(l.players())) {
            if (!(p instanceof ServerPlayer sp)) continue;
            // Players are only sent home when Kazanov's own level is a fight dimension; elsewhere
            // they stay, but nearby clients still get the sky and scene resets below.
            if (p.distanceTo(k) < 500 && KzReg.isKzLevel(l.dimension())) {
                sp.sendSystemMessage(Component.translatable("aoso_kazanov.abandon").withStyle(ChatFormatting.GRAY));
                goHome(sp);
            }
        }
        KzNet.near(l, k.position(), 0, KzNet.SkyMsg.CLEAR);
        // Sends nearby clients a scene message with id -1 for this entity, the same id goHome
        // sends to free the camera.
        KzNet.near(l, k.position(), 0, new KzNet.SceneMsg(-1, k.getId(), 0, 0, 0, 0, 0));
        FROZEN.values().removeIf(v -> v.equals(k.getUUID()));
        k.clearSummons(l);
        k.discard();
    }

    // ---------- where players return to ----------

    private static void saveReturn(ServerPlayer p) {
        // Overwrites any earlier return point; the dimension is stored as its identifier string so
        // goHome can look the level up again.
        CompoundTag t = new CompoundTag();
        t.putString("dim", p.level().dimension().identifier().toString());
        t.putDouble("x", p.getX());
        t.putDouble("y", p.getY());
        t.putDouble("z", p.getZ());
        t.putFloat("yaw", p.getYRot());
        p.getPersistentData().put(RET, t);
    }

    /** Return the player to the saved position, or to the overworld spawn if there is none. */
    public static void goHome(ServerPlayer p) {
        MinecraftServer s = p.level().getServer();
        // When nothing is saved this yields an empty tag, which sends the player to the overworld
        // spawn.
        CompoundTag t = p.getPersistentData().getCompoundOrEmpty(RET);
        ServerLevel to = null;
        Vec3 at = null;
        float yaw = p.getYRot();
        if (!t.isEmpty()) {
            Identifier id = Identifier.tryParse(t.getStringOr("dim", ""));
            // A dimension that cannot be parsed or is not loaded leaves to as null, which also
            // falls back to the spawn.
            if (id != null) to = s.getLevel(ResourceKey.create(Registries.DIMENSION, id));
            at = new Vec3(t.getDoubleOr("x", 0), t.getDoubleOr("y", 0), t.getDoubleOr("z", 0));
            yaw = t.getFloatOr("yaw", 0);
        }
        // A return point inside a fight dimension is never used, so goHome cannot send a player
        // back into one.
        if (to == null || KzReg.isKzLevel(to.dimension())) {
            to = s.overworld();
            BlockPos sp = to.getRespawnData().pos();
            // The spawn position is lifted to the top non-leaf block of its column.
            at = Vec3.atBottomCenterOf(to.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sp));
        }
        // Both markers are cleared before the teleport, so a later begin or ruin fall check starts
        // fresh.
        p.getPersistentData().remove(RET);
        p.getPersistentData().remove(RUINC);
        FROZEN.remove(p.getUUID());
        KzNet.to(p, KzNet.SkyMsg.CLEAR);
        // The player may have been frozen mid-scene — free the camera before the jump.
        KzNet.to(p, new KzNet.SceneMsg(-1, -1, 0, 0, 0, 0, 0));
        p.teleportTo(to, at.x, at.y, at.z, Set.of(), yaw, 0, true);
        // Flight is taken back only if FLY shows it was granted here.
        starBond(p, false);
    }

    /** Grants flight in the ruin and takes it back afterwards, unless creative or spectator. */
    private static void starBond(ServerPlayer p, boolean on) {
        // Turning flight on always sets FLY, even for a player who could already fly. Turning it
        // off needs the marker, always clears it, and leaves creative and spectator abilities
        // untouched.
        if (on) {
            p.getPersistentData().putBoolean(FLY, true);
            if (!p.getAbilities().mayfly) {
                p.getAbilities().mayfly = true;
                p.onUpdateAbilities();
            }
        } else if (p.getPersistentData().getBooleanOr(FLY, false)) {
            p.getPersistentData().remove(FLY);
            if (!p.isCreative() && !p.isSpectator()) {
                p.getAbilities().mayfly = false;
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
            }
        }
    }

    // ---------- event glue ----------

    private static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        ResourceKey<Level> dim = p.level().dimension();
        if (dim == KzReg.RUIN) {
            // Flight is reasserted every tick in the ruin, so it comes back whenever something
            // else clears it.
            starBond(p, true);
            // Below y -30, a player with a saved ruin center is put back 6 blocks above it;
            // without RUINC they keep falling.
            if (p.getY() < -30 && p.getPersistentData().contains(RUINC)) {
                BlockPos rc = BlockPos.of(p.getPersistentData().getLongOr(RUINC, 0));
                p.teleportTo(p.level(), rc.getX() + 0.5, rc.getY() + 6, rc.getZ() + 0.5, Set.of(), p.getYRot(), 0, true);
                p.resetFallDistance();
            }
        } else if (p.getPersistentData().getBooleanOr(FLY, false)) {
            starBond(p, false);
        }
        // A player left in a fight dimension without Kazanov nearby is sent home.
        if (KzReg.isKzLevel(dim) && p.tickCount % 20 == 0) {
            // The check uses a cube reaching 500 blocks each way, and any Kazanov counts, not only
            // this player's.
            boolean near = !p.level().getEntitiesOfClass(KazanovEntity.class,
                new AABB(p.blockPosition()).inflate(500)).isEmpty();
            // Counts lonely ticks in persistent data: it resets to 0 when a Kazanov is near and
            // otherwise adds 20 per check, so it passes 800 on the 41st lonely check in a row.
            int alone = near ? 0 : p.getPersistentData().getIntOr("aoso_kz_alone", 0) + 20;
            p.getPersistentData().putInt("aoso_kz_alone", alone);
            if (alone > 800) { // about 40 s without a Kazanov nearby
                p.getPersistentData().remove("aoso_kz_alone");
                p.sendSystemMessage(Component.translatable("aoso_kazanov.abandon").withStyle(ChatFormatting.GRAY));
                goHome(p);
            }
        }
        // Lift the freeze once its Kazanov no longer runs or waits on a scene.
        UUID by = FROZEN.get(p.getUUID());
        // Every 10 ticks the freeze is kept only if the named Kazanov is inside a 600-block cube
        // and still has a positive scene id or is waiting; if it is gone or out of range, the
        // player is released.
        if (by != null && p.tickCount % 10 == 0) {
            boolean held = false;
            for (KazanovEntity k : p.level().getEntitiesOfClass(KazanovEntity.class,
                new AABB(p.blockPosition()).inflate(600)))
                if (k.getUUID().equals(by) && (k.sceneId() > 0 || k.waiting())) held = true;
            if (!held) FROZEN.remove(p.getUUID());
        }
        if (FROZEN.containsKey(p.getUUID())) {
            // Frozen players lose horizontal motion. Vertical motion stays so they can still fall,
            // but it is zeroed too while they are flying.
            p.setDeltaMovement(p.getDeltaMovement().multiply(0, p.getAbilities().flying ? 0 : 1, 0));
            p.resetFallDistance();
        }
    }

    private static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent e) {
        // KzNet.READY is cleared on every dimension change; only moving to a non-fight dimension
        // also clears the freeze and the sky.
        KzNet.READY.remove(e.getEntity().getUUID());
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (KzReg.isKzLevel(e.getTo())) return;
        FROZEN.remove(p.getUUID());
        KzNet.to(p, KzNet.SkyMsg.CLEAR);
    }

    private static void onDrops(LivingDropsEvent e) {
        // Only deaths inside a fight dimension are handled. The drops are serialized into KEPT and
        // the event is cancelled, so nothing lands on the ground.
        if (!(e.getEntity() instanceof ServerPlayer p) || !KzReg.isKzLevel(p.level().dimension())) return;
        ListTag list = new ListTag();
        // Empty stacks are skipped, and a stack the codec cannot encode is left out of the list.
        for (ItemEntity ie : e.getDrops()) if (!ie.getItem().isEmpty())
            ItemStack.CODEC.encodeStart(p.registryAccess().createSerializationContext(NbtOps.INSTANCE), ie.getItem())
                .result().ifPresent(list::add);
        // Replaces any earlier KEPT list.
        p.getPersistentData().put(KEPT, list);
        e.setCanceled(true);
    }

    private static void onClone(PlayerEvent.Clone e) {
        if (!(e.getEntity() instanceof ServerPlayer np)) return;
        var old = e.getOriginal().getPersistentData();
        // Only clones made by a death restore items or the flight marker.
        if (e.isWasDeath()) {
            if (old.contains(KEPT)) {
                for (Tag t : old.getListOrEmpty(KEPT)) {
                    // OPTIONAL_CODEC accepts empty stacks; a tag that fails to parse becomes EMPTY
                    // and is skipped.
                    var kept = ItemStack.OPTIONAL_CODEC.parse(
                        np.registryAccess().createSerializationContext(NbtOps.INSTANCE), t)
                        .result().orElse(ItemStack.EMPTY);
                    // Stacks that do not fit in the inventory are dropped at the new player.
                    if (!kept.isEmpty() && !np.getInventory().add(kept)) np.drop(kept, false, Prediction.SERVER_ONLY);
                }
                np.sendSystemMessage(Component.translatable("aoso_kazanov.kept").withStyle(ChatFormatting.GRAY));
            }
            // The FLY marker is carried over so that onRespawn can take back flight granted in the
            // ruin.
            if (old.getBooleanOr(FLY, false)) np.getPersistentData().putBoolean(FLY, true);
        }
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Respawning inside a fight dimension changes nothing here; anywhere else, flight, the
        // return point, the freeze and the sky are all reset.
        if (!(e.getEntity() instanceof ServerPlayer p) || KzReg.isKzLevel(p.level().dimension())) return;
        starBond(p, false);
        p.getPersistentData().remove(RET);
        FROZEN.remove(p.getUUID());
        KzNet.to(p, KzNet.SkyMsg.CLEAR);
    }

    /** Counts the fights started in this world; each one gets its own arena offset. */
    public static final class Data extends SavedData {
        /**
         * Number of fights started so far; the codec stores it under fights and defaults it to 0.
         */
        int fights;

        static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("fights", 0).forGetter(d -> d.fights)
        ).apply(i, f -> {
            Data d = new Data();
            d.fights = f;
            return d;
        }));
        static final SavedDataType<Data> TYPE = new SavedDataType<>(AosoKazanov.id("fights"), Data::new, CODEC);

        /**
         * Loads the counter from the server's saved-data storage, or creates it if it is not there
         * yet.
         */
        static Data get(MinecraftServer s) {
            return s.getDataStorage().computeIfAbsent(TYPE);
        }

        /**
         * Returns the current value, then increments it and marks the data dirty so the new count
         * is written on the next save.
         */
        int next() {
            setDirty();
            return fights++;
        }
    }

    static Identifier id(String s) {
        return AosoKazanov.id(s);
    }


    static boolean living(LivingEntity e) {
        return e.isAlive();
    }
}
