// Small working replacement for Mojang's Brigadier ArgumentType (not served by any registry here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one typed word of a command. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
