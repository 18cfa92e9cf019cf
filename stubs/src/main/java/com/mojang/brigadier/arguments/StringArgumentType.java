// Stand-in for brigadier (host library): a word, a (quotable) phrase or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final int kind;

    private StringArgumentType(int kind) { this.kind = kind; }

    /**
     * Only word() is offered here, unlike brigadier, which also has string() and greedyString()
     * factories.
     */
    public static StringArgumentType word() { return new StringArgumentType(0); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == 0) return reader.readUnquotedString();
        if (kind == 1) return reader.readString();
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    }

    public String toString() { return kind == 0 ? "word()" : kind == 1 ? "string()" : "greedyString()"; }
}
