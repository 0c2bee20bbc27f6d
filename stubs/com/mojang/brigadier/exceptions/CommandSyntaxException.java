// Small working replacement for Mojang's Brigadier CommandSyntaxException (not served by any registry here).
package com.mojang.brigadier.exceptions;

/** A typed command that cannot be run: unknown, incomplete, or with a bad argument. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
