/*
 * Registers the gamemaster-only /kazanov command tree. Its subcommands either act on one
 * KazanovEntity found around the caller or flip static debug state. Most branches resolve their
 * entity through near(), return 0 when it finds none, and then call into the entity (moves,
 * phases, scenes, acts), into Body for dodges and leaps, or into Arena to start or leave a fight.
 * Act and scene pins live in static fields on Acts, and the trace and debug flags are static too,
 * so a setting outlasts the command and is not tied to the entity found. The stage branch rebuilds
 * terrain and places a still golem, which the move branch can then pick as its target.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Live-tuning and staging commands:
 *    /kazanov move <0..54> | demo <phase 0-11> | act <id> <param> | dodge | leap | pose | scene <n> | end | leave | trace | dbg <bits> */
public final class KzCommands {

    /**
     * Only static members; the private constructor blocks instances.
     */
    private KzCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission check sits on the root literal, so every subcommand below inherits it;
        // each executes lambda returns 1 on success and 0 when no entity was found or the action
        // reported failure.
        dispatcher.register(Commands.literal("kazanov").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("move").then(Commands.argument("move", IntegerArgumentType.integer(0, Moves.COUNT - 1))
                        .executes(ctx -> {
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            // The argument is bounded to 0..COUNT-1, so this lookup always stays
                            // inside the table range.
                            Move mv = Moves.get(IntegerArgumentType.getInteger(ctx, "move"));
                            // getPlayer gives null when a non-player runs the command; the dummy
                            // search below can still supply a target.
                            LivingEntity tgt = ctx.getSource().getPlayer();
                            // Any no-AI Mob within 30 blocks of Kazanov's box replaces the player,
                            // taking the first one the level returns; the still golem placed by
                            // stage, ten blocks east, qualifies.
                            List<Mob> dummies = k.level().getEntitiesOfClass(
                                    Mob.class, k.getBoundingBox().inflate(30), x -> x.isNoAi());
                            if (!dummies.isEmpty()) tgt = dummies.get(0);
                            // The phase is switched only when the move belongs to another one, and
                            // the current move is ended before the new one starts.
                            if (mv.phase != k.phase()) k.setPhase(mv.phase);
                            k.endMove();
                            k.startMove(mv, tgt);
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Kazanov: " + mv.key + " (phase " + mv.phase + ")"), false);
                            return 1;
                        })))
                .then(Commands.literal("phase").then(Commands.argument("phase", IntegerArgumentType.integer(1, 11))
                        .executes(ctx -> {
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            // The running move is ended before the phase changes.
                            k.endMove();
                            k.setPhase(IntegerArgumentType.getInteger(ctx, "phase"));
                            return 1;
                        })))
                .then(Commands.literal("scene").then(Commands.argument("scene", IntegerArgumentType.integer(1, 13))
                        .executes(ctx -> {
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            k.startScene(IntegerArgumentType.getInteger(ctx, "scene"));
                            return 1;
                        })))
                .then(Commands.literal("demo").then(Commands.argument("phase", IntegerArgumentType.integer(0, 11))
                        .executes(ctx -> {
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            int ph = IntegerArgumentType.getInteger(ctx, "phase");
                            // This is resolved before any entity field changes, so a non-player
                            // caller gets an exception and leaves the demo state untouched.
                            ServerPlayer caller = ctx.getSource().getPlayerOrException();
                            // demoStep restarts at 0 on every demo call, including a stop with 0.
                            k.demo = ph;
                            k.demoStep = 0;
                            if (ph > 0) {                       // ph 0 = stop the demo
                                k.endMove();
                                k.setPhase(ph);
                                // Tell the caller's client to start the demo scene.
                                KzNet.to(caller, new KzNet.SceneMsg(99, k.getId(), k.getX(), k.getY(), k.getZ(),
                                        k.getYRot(), k.level().getGameTime()));
                            } else {
                                // The stop message reuses SceneMsg with id -1 and zeroed
                                // coordinates, yaw and time, keeping only the entity id.
                                KzNet.to(caller, new KzNet.SceneMsg(-1, k.getId(), 0, 0, 0, 0, 0));
                            }
                            return 1;
                        })))
                .then(Commands.literal("stage")
                        .executes(ctx -> {
                            // Build a clean pad around Kazanov: smooth stone floor, air above,
                            // Kazanov centered, a still iron golem, and the caller moved nearby.
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            ServerPlayer caller = ctx.getSource().getPlayerOrException();
                            ServerLevel sl = (ServerLevel) k.level();
                            BlockPos c0 = k.blockPosition();
                            // gy is Kazanov's block height: the stone's top layer is gy-1 and the
                            // golem stands at gy.
                            int gy = c0.getY();

                            // Smooth stone for the three layers below, air for everything above.
                            BlockState tile = Blocks.SMOOTH_STONE.defaultBlockState();
                            BlockState air  = Blocks.AIR.defaultBlockState();
                            // 53 × 53 columns with 30 layers each, where dy -3..-1 get stone and
                            // dy 0..26 get air, make 84,270 setBlock calls, flagged only to update
                            // clients.
                            for (int dx = -26; dx <= 26; dx++)
                                for (int dz = -26; dz <= 26; dz++)
                                    for (int dy = -3; dy <= 26; dy++)
                                        sl.setBlock(c0.offset(dx, dy, dz),
                                                dy < 0 ? tile : air, Block.UPDATE_CLIENTS);

                            // Park Kazanov dead center.
                            k.held = true;
                            // held is set before the move ends, then the entity is placed at the
                            // bottom centre of its block, e.g. block x 100 gives x 100.5.
                            k.endMove();
                            k.place(Vec3.atBottomCenterOf(c0));

                            // Remove nearby golems, then spawn one still golem east of Kazanov.
                            for (IronGolem old : sl.getEntitiesOfClass(IronGolem.class,
                                    k.getBoundingBox().inflate(60.0)))
                                old.discard();
                            // Golems within 60 blocks of Kazanov's box were discarded above, so
                            // repeating stage leaves only the new one; create may return null, and
                            // then no golem is spawned.
                            IronGolem g = EntityTypes.IRON_GOLEM.create(sl, EntitySpawnReason.TRIGGERED);
                            if (g != null) {
                                // x+10.5 and z+0.5 put the golem on a block centre ten blocks
                                // east; yaw 90 faces it west, toward Kazanov at x+0.5.
                                g.snapTo(c0.getX() + 10.5, gy, c0.getZ() + 0.5, 90, 0);
                                g.setNoAi(true);                 // stands still
                                g.setPermanentlyInvulnerable(true);
                                g.setPersistenceRequired();
                                sl.addFreshEntity(g);
                            }

                            // Place the caller south of Kazanov, looking back toward him.
                            caller.teleportTo(sl, c0.getX() + 4.5, gy + 2.2, c0.getZ() + 8.5,
                                    Set.of(), 187f, 8f, true);
                            // The teleport above puts the caller at x+4.5, z+8.5 and 2.2 above gy,
                            // with yaw 187 facing roughly north and pitch 8 tilting slightly down;
                            // the empty flag set makes every coordinate absolute.
                            return 1;
                        }))
                .then(Commands.literal("act")
                        .then(Commands.argument("id", IntegerArgumentType.integer(0, 255))
                        .then(Commands.argument("param", IntegerArgumentType.integer(0)).executes(ctx -> {
                            // Play the act through without pinning it.
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            // With the pin cleared, act is called on every invocation, unlike the
                            // pinned form below.
                            Acts.PIN = -1f;          // fire & finish
                            k.act(IntegerArgumentType.getInteger(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "param"));
                            return 1;
                        })
                        .then(Commands.argument("at", FloatArgumentType.floatArg(0f)).executes(ctx -> {
                            // Pin the act at <at> seconds, starting it first if another act is running.
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            // The pin is updated on each call, but act is called only when the
                            // requested id or param differs from the running ones, so repeating
                            // the command with a new time moves the pin within the same act.
                            Acts.PIN = FloatArgumentType.getFloat(ctx, "at");
                            if (k.actId() != IntegerArgumentType.getInteger(ctx, "id")
                                    || k.actParam() != IntegerArgumentType.getInteger(ctx, "param"))
                                k.act(IntegerArgumentType.getInteger(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "param"));
                            return 1;
                        })))))
                .then(Commands.literal("scenepin")
                        .then(Commands.argument("scene", IntegerArgumentType.integer(1, 13))
                        .then(Commands.argument("at", FloatArgumentType.floatArg(-1f)).executes(ctx -> {
                            KazanovEntity k = near(ctx);
                            if (k == null) return 0;
                            float at = FloatArgumentType.getFloat(ctx, "at");
                            int sc = IntegerArgumentType.getInteger(ctx, "scene");
                            // Any negative time (the argument accepts -1 up to just below 0)
                            // clears the scene pin and leaves the current scene alone.
                            if (at < 0) { Acts.SCENE_PIN = -1f; return 1; }
                            // A different scene is started with the pin cleared, so startScene
                            // runs unpinned and the pin is applied afterwards; for the current
                            // scene only the pin moves.
                            if (k.sceneId() != sc) { Acts.SCENE_PIN = -1f; k.startScene(sc); }
                            Acts.SCENE_PIN = at;
                            return 1;
                        }))))
                .then(Commands.literal("dodge").executes(ctx -> {
                    KazanovEntity k = near(ctx);
                    if (k == null) return 0;
                    // Body.dodge's boolean becomes the command result, 1 or 0.
                    return Body.dodge(k, ctx.getSource().getPlayerOrException()) ? 1 : 0;
                }))
                .then(Commands.literal("leap").executes(ctx -> {
                    // Leap to just in front of the caller (2.5 block cushion).
                    KazanovEntity k = near(ctx);
                    if (k == null) return 0;
                    ServerPlayer me = ctx.getSource().getPlayerOrException();
                    // Multiplying by (1, 0, 1) drops the height difference, so d is the
                    // ground-plane distance.
                    Vec3 to = me.position().subtract(k.position()).multiply(1, 0, 1);
                    double d = to.length();
                    // The entity travels d minus 2.5 minus its width along the offset, never less
                    // than 0; e.g. d 20 and width 2 give 15.5 of 20 blocks, landing 4.5 short.
                    // When it is closer than 2.5 plus width, or when d is under 0.001 (which would
                    // divide by zero), it lands where it stands.
                    Vec3 land = d < 0.001 ? k.position()
                            : k.position().add(to.scale(Math.max(0.0, d - 2.5 - k.getBbWidth()) / d));
                    // The height is replaced by groundY at the landing column.
                    land = new Vec3(land.x, k.groundY(land.x, land.z), land.z);
                    // The third argument is round(d × 0.55) clamped to 12..26, and the fourth is d
                    // × 0.18 with a floor of 2.5; for d 20 these give 11 raised to 12, and 3.6.
                    Body.leap(k, land, Math.max(12, Math.min(26, (int) Math.round(d * 0.55))), Math.max(2.5, d * 0.18));
                    return 1;
                }))
                .then(Commands.literal("pose").executes(ctx -> {
                    KazanovEntity k = near(ctx);
                    if (k == null) return 0;
                    // Flips posing; unlike hold, no feedback message is sent.
                    k.posing = !k.posing;
                    return 1;
                }))
                .then(Commands.literal("hold").executes(ctx -> {
                    // Toggle whether Kazanov is held in place.
                    KazanovEntity k = near(ctx);
                    if (k == null) return 0;
                    k.held = !k.held;
                    ctx.getSource().sendSuccess(() -> Component
                            .literal("Kazanov held: " + k.held), false);
                    return 1;
                }))
                .then(Commands.literal("dbg").then(Commands.argument("bits", IntegerArgumentType.integer(0))
                        .executes(ctx -> { Prof.DBG = IntegerArgumentType.getInteger(ctx, "bits"); return 1; })))
                .then(Commands.literal("end").executes(ctx -> {
                    KazanovEntity k = near(ctx);
                    if (k == null) return 0;
                    // Scene 12 lies inside the 1..13 range that the scene branch accepts.
                    k.startScene(12);
                    return 1;
                }))
                .then(Commands.literal("leave").executes(ctx -> {
                    // Send the caller home.
                    ServerPlayer me = ctx.getSource().getPlayerOrException();
                    // leave, trace, dbg and start do not look up a Kazanov, so they work with none
                    // around.
                    Arena.goHome(me);
                    return 1;
                }))
                .then(Commands.literal("trace").executes(ctx -> {
                        // TRACE is static, so the toggle is shared by every KazanovEntity and
                        // lasts until toggled again.
                        KazanovEntity.TRACE = !KazanovEntity.TRACE;
                        ctx.getSource().sendSuccess(() ->
                                Component.literal("Kazanov trace " + KazanovEntity.TRACE), false);
                        return 1;
                }))
                .then(Commands.literal("start").then(Commands.argument("phase", IntegerArgumentType.integer(1, 11))
                        .executes(ctx -> {
                            // Arena.begin gets the player caller and a phase from 1 to 11.
                            Arena.begin(ctx.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(ctx, "phase"));
                            return 1;
                        })))
        );
    }

    /**
     * Searches a cube reaching 400 blocks each way from the command source's position, 801 blocks
     * wide. It returns the first match the level lists, which need not be the closest; with no
     * match it sends the failure message and returns null.
     */
    private static KazanovEntity near(CommandContext<CommandSourceStack> ctx) {
        ServerLevel lvl = ctx.getSource().getLevel();
        List<KazanovEntity> es = lvl.getEntitiesOfClass(KazanovEntity.class,
                new AABB(ctx.getSource().getPosition(), ctx.getSource().getPosition()).inflate(400));
        if (es.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No Kazanov near."));
            return null;
        }
        return es.get(0);
    }
}
