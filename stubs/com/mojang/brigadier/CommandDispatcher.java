// Small working replacement for Mojang's Brigadier CommandDispatcher (not served by any registry here).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Holds the command tree; parses a typed line word by word and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs a line (no leading slash); unknown, incomplete or badly typed input throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().isEmpty() ? new String[0] : input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        Command<S> command = match(root, words, 0, source, args);
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> match(CommandNode<S> node, String[] words, int i, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (i == words.length) {
            if (node.getCommand() == null || node == root)
                throw new CommandSyntaxException("Unknown or incomplete command: '" + String.join(" ", words) + "'");
            return node.getCommand();
        }
        // Literals are tried before arguments; the first error met is the one reported.
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.getType() == null) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (c.getType() != null) order.add(c);
        CommandSyntaxException first = null;
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            Map<String, Object> a = new HashMap<>(args);
            if (child.getType() == null) {
                if (!child.getName().equals(words[i])) continue;
            } else {
                try {
                    a.put(child.getName(), child.getType().parse(words[i]));
                } catch (CommandSyntaxException e) {
                    if (first == null) first = e;
                    continue;
                }
            }
            try {
                Command<S> c = match(child, words, i + 1, source, a);
                args.putAll(a);
                return c;
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        if (first != null) throw first;
        throw new CommandSyntaxException("Unknown or incomplete command at '" + words[i] + "' in '" + String.join(" ", words) + "'");
    }
}
