// Stand-in for Minecraft's ServerPlayer: the host is not available here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. What it is shown (chat, overlay, titles, sounds) is printed and kept
 * in {@link #shown}. Travel to another level moves this object there and posts
 * PlayerChangedDimensionEvent.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Everything shown to the player, one entry per thing: "[chat] text", "[sound] ns:id", ... */
    public final List<String> shown = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    /** Prints a line the player was shown and keeps it. */
    public void show(String line) {
        System.out.println("[" + getScoreboardName() + "] " + line);
        shown.add(line);
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        show((overlay ? "[overlay] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    /** A sound played near the player. */
    public void hear(SoundEvent sound) {
        show("[sound] " + sound.location());
    }

    /** The source for commands the player types (full permission, as in single player with cheats). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), 4);
    }

    /** Host: right-click with the item in the hand (skipped while the item cools down). */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.use(level(), this, hand);
    }

    // ---- travel ----

    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<Relative> relatives, float yaw,
            float pitch, boolean resetCamera) {
        changeLevel(to);
        snapTo(x, y, z, yaw, pitch);
        setDeltaMovement(Vec3.ZERO);
        resetFallDistance();
        to.getChunkSource().refresh();
        return true;
    }

    @Override
    public Entity teleport(TeleportTransition t) {
        changeLevel(t.newLevel());
        snapTo(t.position().x, t.position().y, t.position().z, t.yRot(), t.xRot());
        setDeltaMovement(t.deltaMovement());
        t.newLevel().getChunkSource().refresh();
        t.postTeleportTransition().onTransition(this);
        return this;
    }

    private void changeLevel(ServerLevel to) {
        ServerLevel from = level();
        if (from == to) return;
        from.removePlayer(this);
        to.addPlayer(this);
        ResourceKey<Level> a = from.dimension(), b = to.dimension();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, a, b));
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + getScoreboardName() + " in " + level().dimension().identifier() + " "
                + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
