/*
 * An instant positive per-player event that rolls one XP total shared by all targets. It spreads
 * that total over a set number of orbs dropped around and above each living target.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

/** Drops a burst of XP orbs over the player. */
public class XpShowerEvent extends ChaosEvent {

    public XpShowerEvent(String name) {
        super(TelreLin.id(name), Tier.BASIC, Polarity.POSITIVE, EventType.INSTANT, Scope.PER_PLAYER, Set.of());
        param("min_xp", 40);
        param("max_xp", 120);
        param("orbs", 12);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int[] amount = ctx.params().getRange("min_xp", "max_xp");
        // For example the default bounds 40 and 120 give nextInt(81), a total from 40 to 120
        // inclusive.
        int total = amount[0] + ctx.random().nextInt(amount[1] - amount[0] + 1);

        // Clamped to at least 1 so the division and the last-orb test below stay valid.
        int orbs = Math.max(1, ctx.params().getInt("orbs"));
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) {
                continue;
            }
            int remaining = total;
            for (int i = 0; i < orbs && remaining > 0; i++) {
                // Each orb gets total divided by orbs (at least 1), and the last orb gets whatever
                // remains. For example 50 XP over 12 orbs gives 4 each to 11 orbs and 6 to the
                // last. With 5 XP over 12 orbs, each orb gets 1 and the loop stops after five.
                int value = i == orbs - 1 ? remaining : Math.max(1, total / orbs);
                remaining -= value;
                // Horizontal offsets are Gaussian with standard deviation 1.5, and height is 2.5
                // to 3.5 blocks above the player.
                Vec3 pos = player.position().add(ctx.random().nextGaussian() * 1.5, 2.5 + ctx.random().nextDouble(),
                        ctx.random().nextGaussian() * 1.5);
                ExperienceOrb.award(PlayerUtil.level(player), pos, value);
            }
        }
    }
}
