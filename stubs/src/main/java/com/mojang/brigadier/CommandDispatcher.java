// Stand-in for Brigadier's CommandDispatcher: walks the registered tree word by word (literals
// before arguments) and runs the command of the node where the input ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            ArgumentBuilder<S, ?> matched = null;
            // The first sibling that parses wins, literals first; Brigadier instead parses each
            // relevant sibling and keeps the best result.
            for (ArgumentBuilder<S, ?> node : candidates.stream()
                    .sorted(Comparator.comparing(node -> !(node instanceof LiteralArgumentBuilder)))
                    .toList()) {
                int start = reader.getCursor();
                try {
                    node.parse(reader, arguments);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        matched = node;
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // Try the next sibling.
                }
                reader.setCursor(start);
            }
            if (matched == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            command = matched.getCommand();
            candidates = matched.getChildren();
            if (reader.canRead()) {
                reader.skip();
            }
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
