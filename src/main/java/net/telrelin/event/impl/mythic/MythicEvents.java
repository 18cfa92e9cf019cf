/*
 * Adds three mythic events and the trial-of-chaos quest to the event registry, one new instance
 * each, named by the string it is given.
 */
package net.telrelin.event.impl.mythic;

import net.telrelin.event.EventRegistry;

/** Registers the mythic-tier events and the mythic quest. */
public final class MythicEvents {
    private MythicEvents() {
    }

    public static void register() {
        EventRegistry.register(new DeathArenaEvent("death_arena"));
        EventRegistry.register(new MythicItemEvent("mythic_item"));
        EventRegistry.register(new MythicTempleEvent("mythic_temple"));
        EventRegistry.register(new TrialOfChaosQuest("trial_of_chaos"));
    }
}
