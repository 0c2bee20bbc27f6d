// Stand-in for Minecraft's CommandSourceStack: the host is not available here.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command (an entity, or the console when entity is null), where, and with which permission level. */
public class CommandSourceStack {
    @Nullable
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable Entity entity, Vec3 position, ServerLevel level, int permissionLevel) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** Shown to the player running the command (or printed for the console). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        show(message.get());
    }

    public void sendFailure(Component message) {
        show(message);
    }

    private void show(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else System.out.println("[console] " + message.getString());
    }
}
