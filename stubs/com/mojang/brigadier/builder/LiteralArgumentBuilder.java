// Small working replacement for Mojang's Brigadier LiteralArgumentBuilder (not served by any registry here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

/** A node matched by its exact word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        return build(literal, null);
    }
}
