/*
 * Registers every rare-tier event with EventRegistry in one call, in the order listed. Partway
 * through it also registers the rare quests, and it finishes by handing off to the negative and
 * positive rare groups.
 */
package net.telrelin.event.impl.rare;

import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.FloorReplaceEvent;
import net.telrelin.quest.impl.RareQuests;
import net.minecraft.world.level.block.Blocks;

/** Registers all rare-tier events. */
public final class RareEvents {

    /**
     * The private constructor keeps the class to its static register method.
     */
    private RareEvents() {
    }

    public static void register() {
        EventRegistry.register(new TornadoEvent("tornado"));
        EventRegistry.register(new MeteorShowerEvent("meteor_shower"));
        EventRegistry.register(new LightningStormEvent("lightning_storm"));
        EventRegistry.register(new EarthquakeEvent("earthquake"));
        EventRegistry.register(new EliteMobEvent("elite_mob"));
        EventRegistry.register(new RandomTeleportEvent("random_teleport"));
        EventRegistry.register(new InventoryShuffleEvent("inventory_shuffle"));

        // The lava floor reuses the basic FloorReplaceEvent, passing the RARE tier, negative
        // polarity, magma blocks and two numeric arguments directly.
        EventRegistry.register(new FloorReplaceEvent("floor_is_lava", Tier.RARE, Polarity.NEGATIVE,
                Blocks.MAGMA_BLOCK, 15, 25));

        EventRegistry.register(new SupplyDropEvent("supply_drop"));
        EventRegistry.register(new WolfPackEvent("wolf_pack"));
        EventRegistry.register(new IronGuardianEvent("iron_guardian"));
        EventRegistry.register(new FlightEvent("flight"));
        EventRegistry.register(new RepairEnchantEvent("repair_enchant"));

        // Quests are registered here, ahead of the treasure hunt event and the two grouped
        // registrations.
        RareQuests.register();
        EventRegistry.register(new TreasureHuntEvent("treasure_hunt"));
        RareNegativeEvents.register();
        RarePositiveEvents.register();
    }
}
