// Small working replacement for Mojang's Brigadier Command (not served by any registry here).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command does; returns its result (0 for a failure). */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> ctx) throws CommandSyntaxException;
}
