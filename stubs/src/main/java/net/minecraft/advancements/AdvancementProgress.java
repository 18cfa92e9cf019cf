// Stand-in for Minecraft 1.21.1 (host): which criteria of an advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> done = new LinkedHashSet<>();

    /**
     * Minecraft's constructor takes no requirements and gets them through update; this stub takes
     * them here.
     */
    public AdvancementProgress(List<List<String>> requirements) { this.requirements = requirements; }

    public boolean isDone() {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) if (group.stream().noneMatch(done::contains)) return false;
        return true;
    }

    public boolean grantProgress(String criterion) {
        return requirements.stream().anyMatch(g -> g.contains(criterion)) && done.add(criterion);
    }

    public boolean revokeProgress(String criterion) { return done.remove(criterion); }
    public Iterable<String> getCompletedCriteria() { return done; }
}
