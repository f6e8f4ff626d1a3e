// Stand-in for Mojang's Brigadier CommandDispatcher: a command tree that really parses and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses input (without a leading slash) against the tree and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = new Match<>();
        CommandSyntaxException[] firstError = new CommandSyntaxException[1];
        if (!parse(root, reader, source, new LinkedHashMap<>(), match, firstError)) {
            if (firstError[0] != null) throw firstError[0];
            if (match.deepestIncomplete != null) {
                throw new CommandSyntaxException("Unknown or incomplete command", input, match.deepestIncomplete);
            }
            throw new CommandSyntaxException("Unknown or incomplete command", input, match.furthest);
        }
        // Runs only the one matched command; Brigadier's execute also follows redirects and forks,
        // which this stub lacks.
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private static final class Match<S> {
        Command<S> command;
        Map<String, Object> arguments;
        int furthest;
        Integer deepestIncomplete;
    }

    private boolean parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                          Match<S> match, CommandSyntaxException[] firstError) {
        int start = reader.getCursor();
        match.furthest = Math.max(match.furthest, start);
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                match.command = node.getCommand();
                match.arguments = args;
                return true;
            }
            if (node != root) match.deepestIncomplete = start;
            return false;
        }
        if (node != root) {
            if (reader.peek() != ' ') return false;
            reader.skip();
            if (!reader.canRead()) {
                reader.setCursor(start);
                return false;
            }
        }
        int childStart = reader.getCursor();
        // literals first, then arguments
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S> lit) || !child.canUse(source)) continue;
            String rest = reader.getRemaining();
            String word = lit.getLiteral();
            if (rest.startsWith(word) && (rest.length() == word.length() || rest.charAt(word.length()) == ' ')) {
                reader.setCursor(childStart + word.length());
                // When a matching literal's branch fails, this stub resets and goes on to the
                // argument children; Brigadier tries only that literal once the word matches one.
                if (parse(child, reader, source, args, match, firstError)) return true;
                reader.setCursor(childStart);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
            reader.setCursor(childStart);
            try {
                Object value = arg.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                Map<String, Object> next = new LinkedHashMap<>(args);
                next.put(arg.getName(), value);
                if (parse(child, reader, source, next, match, firstError)) return true;
            } catch (CommandSyntaxException e) {
                if (firstError[0] == null) firstError[0] = e;
            }
        }
        reader.setCursor(start);
        return false;
    }
}
