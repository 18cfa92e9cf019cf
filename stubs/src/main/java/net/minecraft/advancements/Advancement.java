// Stand-in for Minecraft 1.21.1 (host): an advancement (parent, title, criteria groups: every group needs one of its criteria).
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<Component> title, List<List<String>> requirements) {
}
