/*
 * A configurable timed per-player event built from hook objects. apply runs on start for living
 * targets. The optional tick hook runs every tick for active participants and receives the elapsed
 * tick count. remove runs at end for online participants and through onLateEnd for single players.
 * Other optional hooks forward block breaks, decide whether a participant may die, and run once
 * after all removes at end. Each setter replaces the stored hook and returns this, so only the
 * last hook given is kept.
 */
package net.telrelin.event.impl.basic;

import java.util.Set;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builder for the common "X for N seconds" shape: a duration, an apply callback,
 * an optional per-tick callback, and a remove callback run when the event ends.
 */
public class TimedPlayerEvent extends ChaosEvent {
    public interface PlayerHook {
        void run(EventInstance instance, ServerPlayer player);
    }

    /**
     * Called every tick for each online, living, non-spectator participant.
     */
    public interface TickHook {
        /** @param elapsed ticks since event start */
        void run(EventInstance instance, ServerPlayer player, int elapsed);
    }

    /**
     * Receives the player, position and prior state of each block broken while the instance is
     * active.
     */
    public interface BreakHook {
        void run(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state);
    }

    /**
     * Its result is returned unchanged from allowDeath.
     */
    public interface DeathHook {
        boolean allow(EventInstance instance, ServerPlayer player, DamageSource source);
    }

    /**
     * Runs once per end call, after remove has run for every online participant.
     */
    public interface EndHook {
        void run(EventInstance instance, MinecraftServer server);
    }

    /**
     * No-op defaults let start, respawn, join and end call apply and remove without null checks;
     * the other hooks stay null until set.
     */
    private PlayerHook apply = (i, p) -> {};
    private TickHook tick;
    private PlayerHook remove = (i, p) -> {};
    private BreakHook onBreak;
    private EndHook onEnd;
    private DeathHook onAllowDeath;
    /** Reapply on respawn and when a player joins. */
    private boolean reapplyOnRespawn;

    public TimedPlayerEvent(String name, Tier tier, Polarity polarity,
                            int minSeconds, int maxSeconds, Set<String> tags) {
        super(TelreLin.id(name), tier, polarity, EventType.TIMED, Scope.PER_PLAYER, tags);
        param("min_seconds", minSeconds);
        param("max_seconds", maxSeconds);
    }

    public TimedPlayerEvent onApply(PlayerHook apply) {
        this.apply = apply;
        return this;
    }

    public TimedPlayerEvent onTick(TickHook tick) {
        this.tick = tick;
        return this;
    }

    public TimedPlayerEvent onRemove(PlayerHook remove) {
        this.remove = remove;
        return this;
    }

    public TimedPlayerEvent onBreak(BreakHook hook) {
        this.onBreak = hook;
        return this;
    }

    public TimedPlayerEvent onEnd(EndHook hook) {
        this.onEnd = hook;
        return this;
    }

    /** Decides whether a participant may die while this event is active. */
    public TimedPlayerEvent onAllowDeath(DeathHook hook) {
        this.onAllowDeath = hook;
        return this;
    }

    @Override
    public boolean allowDeath(EventInstance instance, ServerPlayer player, DamageSource source) {
        // With no hook set, death is always allowed.
        return onAllowDeath == null || onAllowDeath.allow(instance, player, source);
    }

    /**
     * This only sets the flag; nothing here clears it again.
     */
    public TimedPlayerEvent reapplyOnRespawn() {
        this.reapplyOnRespawn = true;
        return this;
    }

    @Override
    public int rollDuration(EventContext ctx) {
        int[] range = ctx.params().getRange("min_seconds", "max_seconds");
        // The max(1, ...) keeps the duration at least one tick; for example bounds of 0 and 0 roll
        // 0 seconds, which is 0 ticks, raised to 1.
        return Math.max(1, (range[0] + ctx.random().nextInt(range[1] - range[0] + 1)) * 20);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            if (player.isAlive()) apply.run(instance, player);
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (tick == null) return;
        // For example a total of 200 ticks with 150 remaining gives an elapsed count of 50.
        int elapsed = instance.totalTicks() - instance.remainingTicks();
        for (UUID id : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Offline, dead and spectating participants are skipped for this tick, and those ticks
            // are not made up later.
            if (player == null || !player.isAlive() || player.isSpectator()) continue;
            tick.run(instance, player, elapsed);
        }
    }

    @Override
    public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
        if (onBreak != null) onBreak.run(instance, player, pos, state);
    }

    @Override
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
        // Unlike the join path, there is no isAlive check here.
        if (reapplyOnRespawn) apply.run(instance, player);
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Players joining mid-event get the apply callback as well.
        if (reapplyOnRespawn && player.isAlive()) apply.run(instance, player);
    }

    @Override
    public boolean needsLateEnd() {
        // Returns true for every instance, opting into onLateEnd, which runs the same remove hook
        // for one player.
        return true;
    }

    @Override
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
        remove.run(instance, player);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        for (UUID id : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Participants who are offline at end are skipped here; onLateEnd is the other path by
            // which remove reaches a player.
            if (player != null) remove.run(instance, player);
        }
        // Runs once per end call whatever the end reason, after the remove loop.
        if (onEnd != null) onEnd.run(instance, server);
    }
}
