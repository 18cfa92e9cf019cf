// Stand-in for brigadier (host library): the completions offered for a command text.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> getList) {
}
