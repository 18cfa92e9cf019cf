// Stand-in for brigadier (host library): a node matching one fixed word.
package com.mojang.brigadier.tree;

import java.util.Locale;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getName() { return literal; }

    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.getRemaining().startsWith(literal)) {
            reader.setCursor(start + literal.length());
            if (!reader.canRead() || reader.peek() == ' ') {
                // Unlike brigadier, which also records the text range the word covered, only the
                // node is added here.
                context.withNode(this);
                return;
            }
            reader.setCursor(start);
        }
        throw reader.error("Expected literal " + literal);
    }

    public String toString() { return "<literal " + literal + ">"; }
}
