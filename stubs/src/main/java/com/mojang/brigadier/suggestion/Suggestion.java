// Stand-in for brigadier (host library): one completion, replacing the input from start on.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
}
