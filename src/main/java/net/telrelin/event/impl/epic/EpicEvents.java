/*
 * Adds nine epic events and two quests to the shared event registry, one new instance each, named
 * by the string passed to its constructor.
 */
package net.telrelin.event.impl.epic;

import net.telrelin.event.EventRegistry;
import net.telrelin.quest.impl.GambleQuest;
import net.telrelin.quest.impl.WaveDefenseQuest;

/** Registers the epic-tier events and the epic quests. */
public final class EpicEvents {
    private EpicEvents() {
    }

    public static void register() {
        EventRegistry.register(new BloodMoonEvent("blood_moon"));
        EventRegistry.register(new BossHuntEvent("boss_hunt"));
        EventRegistry.register(new DimensionShiftEvent("dimension_shift"));
        EventRegistry.register(new LegendaryItemEvent("legendary_item"));
        EventRegistry.register(new MidasTouchEvent("midas_touch"));
        EventRegistry.register(new RaidEvent("raid"));
        EventRegistry.register(new SuperheroEvent("superhero"));
        EventRegistry.register(new WardenInvasionEvent("warden_invasion"));
        EventRegistry.register(new WitherAttackEvent("wither_attack"));
        // The quests go through the same register call as the events, after them.
        EventRegistry.register(new WaveDefenseQuest("wave_defense"));
        EventRegistry.register(new GambleQuest("gamble"));
    }
}
