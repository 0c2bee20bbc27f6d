// Small working replacement for Mojang's Brigadier FloatArgumentType (not served by any registry here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A decimal number within [min, max]. */
public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min, max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min) {
        return new FloatArgumentType(min, Float.MAX_VALUE);
    }

    public static float getFloat(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        float v;
        try {
            // Float.parseFloat also takes forms such as 1e3 or 2f, which Brigadier's reader
            // refuses because it reads only digits, dots and minus signs.
            v = Float.parseFloat(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid float '" + word + "'");
        }
        if (Float.isNaN(v)) throw new CommandSyntaxException("Invalid float '" + word + "'");
        if (v < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + v);
        if (v > max) throw new CommandSyntaxException("Float must not be more than " + max + ", found " + v);
        return v;
    }
}
