// Stand-in for brigadier's CommandDispatcher: holds the tree, parses a typed line and runs its command.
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
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (a leading '/' is allowed) against the nodes the source may use, then runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // The leading slash is dropped and the line is stripped here; brigadier's execute does
        // neither, so there a leading '/' gives an unknown-command error.
        String line = input.startsWith("/") ? input.substring(1) : input;
        StringReader reader = new StringReader(line.strip());
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> target = parse(root, reader, source, args, error);
        if (target == null) throw error[0] != null ? error[0] : CommandSyntaxException.of("Unknown or incomplete command: " + line);
        return target.getCommand().run(new CommandContext<>(source, args));
    }

    /** Depth-first: a matching literal is tried before the arguments; returns the executable node reached. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                                 CommandSyntaxException[] error) {
        if (!reader.canRead()) return node.getCommand() != null ? node : null;
        if (node != root) {
            // Text not followed by a space ends this branch with no error recorded; brigadier
            // records its expected-separator error for it.
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S> literal) || !child.canUse(source)) continue;
            String word = reader.readUnquotedString();
            if (word.equals(literal.getLiteral())) {
                return parse(child, reader, source, args, error);
            }
            reader.setCursor(start);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                args.put(argument.getName(), argument.getType().parse(reader));
            } catch (CommandSyntaxException e) {
                if (error[0] == null) error[0] = e;
                continue;
            }
            CommandNode<S> found = parse(child, reader, source, args, error);
            if (found != null) return found;
            args.remove(argument.getName());
        }
        reader.setCursor(start);
        return null;
    }
}
