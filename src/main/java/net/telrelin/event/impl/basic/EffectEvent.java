/*
 * Defines a timed, per-player event that gives each living target the same set of status effects
 * at one rolled amplifier. rollDuration picks the length in ticks. start rolls the amplifier into
 * the instance data and applies the effects for the instance's remaining ticks, and the respawn
 * and join hooks reapply them from that stored amplifier and the ticks left. Effects are stripped
 * early only when the event is stopped, and, for negative events, from players reached late
 * through onLateEnd.
 */
package net.telrelin.event.impl.basic;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.balance.Balance;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * One or more status effects applied to each affected player for a random
 * number of seconds, with a random amplifier in a configured range. The
 * effects are reapplied on respawn and join for the remaining duration.
 */
public class EffectEvent extends ChaosEvent {

    /**
     * Effects applied together; the list also builds the effect tags and drives removal at the
     * end.
     */
    private final List<Holder<MobEffect>> effects;

    /**
     * Short form that fixes the tier to BASIC and the minimum amplifier to 0.
     */
    public EffectEvent(String path, Polarity polarity, List<Holder<MobEffect>> effects,
                       int minSeconds, int maxSeconds, int maxAmplifier) {
        this(path, Tier.BASIC, polarity, effects, minSeconds, maxSeconds, 0, maxAmplifier);
    }

    public EffectEvent(String path, Tier tier, Polarity polarity, List<Holder<MobEffect>> effects,
                       int minSeconds, int maxSeconds, int minAmplifier, int maxAmplifier) {
        super(TelreLin.id(path), tier, polarity, EventType.TIMED, Scope.PER_PLAYER,
                tags(effects));
        this.effects = effects;
        // Bounds are stored as params, and rollDuration and start read them back through
        // ctx.params() rather than from fields.
        param("min_seconds", minSeconds);
        param("max_seconds", maxSeconds);
        param("min_amplifier", minAmplifier);
        param("max_amplifier", maxAmplifier);
    }

    private static Set<String> tags(List<Holder<MobEffect>> effects) {
        // One tag per effect, made of effect: and the registered name; duplicates collapse because
        // the result is a Set.
        return effects.stream()
                .map(effect -> "effect:" + effect.getRegisteredName())
                .collect(Collectors.toSet());
    }

    @Override
    public int rollDuration(EventContext ctx) {
        int[] seconds = ctx.params().getRange("min_seconds", "max_seconds");
        // Inclusive seconds range converted to ticks: min 8 and max 12 give nextInt(5), so 8 to 12
        // seconds, or 160 to 240 ticks. Negative events then pass the ticks through
        // Balance.negativeDuration.
        int ticks = (seconds[0] + ctx.random().nextInt(seconds[1] - seconds[0] + 1)) * 20;
        return polarity() == Polarity.NEGATIVE ? Balance.negativeDuration(ticks) : ticks;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int[] range = ctx.params().getRange("min_amplifier", "max_amplifier");
        // The lower bound is clamped at 0 and the upper bound is raised to at least the lower:
        // range 0 to 1 yields 0 or 1, and range 2 to 1 always yields 2.
        int min = Math.max(0, range[0]);
        int amplifier = min + ctx.random().nextInt(Math.max(min, range[1]) - min + 1);
        // Stored once in the data, so every player, and every later respawn or join, gets the same
        // level.
        instance.data().putInt("amplifier", amplifier);
        for (ServerPlayer player : ctx.targets()) {
            if (player.isAlive()) {
                apply(instance, player);
            }
        }
    }

    private void apply(EventInstance instance, ServerPlayer player) {
        // Effects last for the instance's remaining ticks, not the full rolled duration, so a late
        // join or respawn ends with the event; at 0 or less nothing is applied.
        int remaining = instance.remainingTicks();
        if (remaining <= 0) {
            return;
        }
        int amplifier = Nbt.getInt(instance.data(), "amplifier", 0);
        for (Holder<MobEffect> effect : effects) {
            // The flags are ambient false, particles visible and icon shown.
            player.addEffect(new MobEffectInstance(effect, remaining, amplifier, false, true, true));
        }
    }

    @Override
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
        apply(instance, player);
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        if (player.isAlive()) {
            apply(instance, player);
        }
    }

    @Override
    public boolean needsLateEnd() {
        // end() skips offline participants. onLateEnd is where they are reached.
        return true;
    }

    @Override
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
        // Only negative events strip their effects from a player who missed the end.
        if (polarity() == Polarity.NEGATIVE) {
            for (Holder<MobEffect> effect : effects) {
                player.removeEffect(effect);
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Only a STOPPED end strips effects early; for any other reason the effects, already timed
        // to the ticks that were left, stay in place.
        if (reason != EndReason.STOPPED) {
            return;
        }
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                continue;
            }
            for (Holder<MobEffect> effect : effects) {
                player.removeEffect(effect);
            }
        }
    }
}
