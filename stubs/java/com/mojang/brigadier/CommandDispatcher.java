// Stand-in for Brigadier's CommandDispatcher: keeps the registered command trees and runs a command line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the registered builders directly: at each level the first usable node whose word parses is
 * taken and the rest of the line goes to its children, with no backtracking to later siblings;
 * real Brigadier builds command nodes and picks among all parses.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Host side: whether a command with this first word is registered. */
    public boolean hasCommand(String name) {
        return roots.stream().anyMatch(r -> ((LiteralArgumentBuilder<S>) r).getLiteral().equals(name));
    }

    /** Runs a command line (without the leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        return run(roots, new StringReader(input), source, new HashMap<>(), true);
    }

    private int run(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> args,
                    boolean root) throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.canUse(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = node.parse(reader);
            } catch (CommandSyntaxException e) {
                failure = e;
                continue;
            }
            if (value == null) continue;
            Map<String, Object> next = new HashMap<>(args);
            if (node instanceof RequiredArgumentBuilder<?, ?> required) next.put(required.getName(), value);
            if (!reader.canRead()) {
                if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
                return node.getCommand().run(new CommandContext<>(source, next));
            }
            reader.skip(1);
            return run(node.getArguments(), reader, source, next, false);
        }
        if (failure != null) throw failure;
        throw new CommandSyntaxException(root ? "Unknown command" : "Incorrect argument for command");
    }
}
