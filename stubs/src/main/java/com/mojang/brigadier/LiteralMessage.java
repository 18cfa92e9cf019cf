// Stand-in for brigadier (host library): a plain text message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    public String toString() { return getString; }
}
