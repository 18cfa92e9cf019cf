// Stand-in for brigadier (host library): a node reading a value of an argument type.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    /**
     * customSuggestions is ignored here, unlike in brigadier.
     */
    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        // Brigadier stores a ParsedArgument with the value's range; this stub stores the bare
        // value.
        context.withArgument(name, type.parse(reader));
        context.withNode(this);
    }

    public String toString() { return "<argument " + name + ":" + type + ">"; }
}
