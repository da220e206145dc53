// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes, parsed word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public ParseResults<S> parse(String command, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : command.trim().split("\\s+")) {
            ArgumentBuilder<S, ?> next = null;
            // This stub takes the first option that matches, in registration order, and a parse
            // error ends the whole parse; Brigadier tries every relevant child, preferring a
            // matching literal.
            for (ArgumentBuilder<S, ?> option : options) {
                Object value;
                try {
                    value = option.match(word);
                } catch (CommandSyntaxException e) {
                    return new ParseResults<>(source, arguments, null, e);
                }
                if (value != null) {
                    next = option;
                    arguments.put(option.getName(), value);
                    break;
                }
            }
            if (next == null) {
                node = null;
                break;
            }
            node = next;
            options = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            return new ParseResults<>(source, arguments, null, new CommandSyntaxException("Unknown or incomplete command: " + command));
        }
        return new ParseResults<>(source, arguments, node.getCommand(), null);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        return parse.command().run(new CommandContext<>(parse.source(), parse.arguments()));
    }
}
