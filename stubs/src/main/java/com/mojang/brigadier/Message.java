// Stand-in for brigadier (host library): a message text (chat components are messages too).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
