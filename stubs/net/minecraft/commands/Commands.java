// Stand-in for Minecraft's Commands (the server's command dispatcher): the host is not available here.
package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

/** The dispatcher with the host's own /summon; the mod adds its commands on RegisterCommandsEvent. */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        ArgumentType<EntityType<?>> type = id -> EntityType.byString(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown entity type: " + id));
        dispatcher.register(literal("summon").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("entity", type).executes(c -> summon(c.getSource(), c.getArgument("entity", EntityType.class)))));
    }

    /** /summon: a new entity of the type at the source's position. */
    private static int summon(CommandSourceStack source, EntityType<?> type) throws CommandSyntaxException {
        Entity e = type.create(source.getLevel(), EntitySpawnReason.COMMAND);
        if (e == null) throw new CommandSyntaxException("Unable to summon entity");
        e.snapTo(source.getPosition(), e.getYRot(), e.getXRot());
        source.getLevel().addFreshEntity(e);
        source.sendSuccess(() -> Component.literal("Summoned new " + type), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return s -> s.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed line ("/kazanov move 3"); errors are shown to the source. Returns the command's result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(cmd, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
