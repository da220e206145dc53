// Stand-in for Brigadier's ParseResults: the source, parsed arguments and the command found, or the error.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record ParseResults<S>(S source, Map<String, Object> arguments, Command<S> command, CommandSyntaxException error) {
}
