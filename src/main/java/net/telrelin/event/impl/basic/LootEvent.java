/*
 * An instant positive per-player event that, on start, grants loot from one fixed loot table to
 * each living target. The table key is built once in the constructor from the tier's key and the
 * event name. For example, a tier keyed "rare" and the name "chest" resolve to "event/rare/chest".
 */
package net.telrelin.event.impl.basic;

import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A positive INSTANT event that gives each living target player loot from the
 * loot table event/{tier}/{name}.
 */
public class LootEvent extends ChaosEvent {
    private final ResourceKey<LootTable> lootTable;

    public LootEvent(String name, Tier tier) {
        super(TelreLin.id(name), tier, Polarity.POSITIVE, EventType.INSTANT, Scope.PER_PLAYER, Set.of());
        this.lootTable = TelreLin.lootTable("event/" + tier.key() + "/" + name);
    }

    /** The loot table this event grants. */
    public ResourceKey<LootTable> lootTable() {
        return lootTable;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets are skipped and get nothing; there is no later retry.
            if (player.isAlive()) {
                PlayerUtil.giveLoot(player, lootTable);
            }
        }
    }
}
