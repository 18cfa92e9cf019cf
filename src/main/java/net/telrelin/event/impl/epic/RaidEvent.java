/*
 * Spawns a fixed raid party next to every living target at once. The event is instant, so all the
 * work happens in start. The mobs are not tracked, and nothing in this class removes them
 * afterwards.
 */
package net.telrelin.event.impl.epic;

import java.util.List;
import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

public class RaidEvent extends EpicEvent {

    /**
     * Repeated entries are each spawned, so every target gets seven mobs: one ravager, three
     * pillagers, two vindicators and one evoker.
     */
    private static final List<EntityType<? extends Mob>> PARTY = List.of(
            EntityType.RAVAGER,
            EntityType.PILLAGER, EntityType.PILLAGER, EntityType.PILLAGER,
            EntityType.VINDICATOR, EntityType.VINDICATOR,
            EntityType.EVOKER);

    public RaidEvent(String path) { super(path, Polarity.NEGATIVE, EventType.INSTANT, Set.of()); }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        for (ServerPlayer p : ctx.targets()) {
            if (!p.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(p);
            for (EntityType<? extends Mob> type : PARTY) {
                SpawnUtil.spawnNear(level, type, p, 10, 18, MobSpawnType.EVENT, ctx.random());
            }
        }
    }
}
