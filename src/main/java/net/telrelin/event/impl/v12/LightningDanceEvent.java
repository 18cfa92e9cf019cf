/*
 * Strikes lightning where the player stood two seconds earlier, once per second, so standing still
 * is dangerous. Each tick appends the player's block position to a per-player trail of packed
 * longs in the instance data, which stays at most DELAY + 1 entries long. A player who is still
 * alive when the full duration ends, and did not die during it, gets 15 chips.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;

public class LightningDanceEvent extends TimedPlayerEvent {
    /**
     * Trail length in ticks; 40 ticks is the 2 second lag.
     */
    private static final int DELAY = 40;

    public LightningDanceEvent(String path) {
        super(path, Tier.RARE, Polarity.MIXED, 20, 20, Set.of("lightning"));
        onApply((instance, player) ->
                V12.say(player, "telrelin.lightning_dance.start", ChatFormatting.YELLOW));

        onTick((instance, player, age) -> {
            // Remember where you stand, and strike the spot you stood 2 s ago.
            String key = "trail_" + player.getUUID();
            long[] old = instance.data().getLongArray(key);
            // Once the trail holds 41 entries, the oldest is dropped and the new one appended,
            // which leaves trail[0] 40 ticks behind the newest. Example: old length 41 gives keep
            // 40, copying old[1..40] and adding the current position as entry 40.
            int keep = Math.min(old.length, DELAY);
            long[] trail = new long[keep + 1];
            System.arraycopy(old, old.length - keep, trail, 0, keep);
            trail[keep] = player.blockPosition().asLong();
            instance.data().putLongArray(key, trail);

            // No strikes in the first 40 ticks, while the trail is still too short; after that
            // only on every 20th tick.
            if (age < DELAY || age % 20 != 0) {
                return;
            }
            ServerLevel level = PlayerUtil.level(player);
            BlockPos strike = BlockPos.of(trail[0]);
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            // EntityType.create can return null, in which case this second passes without a
            // strike.
            if (bolt != null) {
                bolt.moveTo(strike.getX() + 0.5, strike.getY(), strike.getZ() + 0.5, 0f, 0f);
                level.addFreshEntity(bolt);
            }
        });

        onRemove((instance, player) -> {
            // Pays only when the effect ran out on its own time with the player alive and with no
            // death recorded during the instance.
            if (instance.remainingTicks() <= 0 && player.isAlive()
                    && !EconomyRewards.diedDuring(instance, player)) {
                V12.chips(player, 15);
            }
        });
    }
}
