// Stand-in for Minecraft 1.21.1 (host): a mob's goals by priority; each tick running goals go on or stop, and free goals start (lower priority numbers first; goals sharing a flag exclude each other).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        EnumSet<Goal.Flag> taken = EnumSet.noneOf(Goal.Flag.class);
        for (Entry e : List.copyOf(goals)) {
            if (e.running && !e.goal.canContinueToUse()) { e.running = false; e.goal.stop(); }
            if (e.running) {
                if (overlaps(taken, e.goal) && e.goal.isInterruptable()) { e.running = false; e.goal.stop(); continue; }
                taken.addAll(e.goal.getFlags());
                e.goal.tick();
            } else if (!overlaps(taken, e.goal) && e.goal.canUse()) {
                e.running = true;
                taken.addAll(e.goal.getFlags());
                e.goal.start();
                e.goal.tick();
            }
        }
    }

    private static boolean overlaps(EnumSet<Goal.Flag> taken, Goal goal) {
        for (Goal.Flag f : goal.getFlags()) if (taken.contains(f)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
