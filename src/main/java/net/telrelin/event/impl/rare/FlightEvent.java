/*
 * Grants survival-mode flight to living targets at start, and again to players who join or respawn
 * while it runs. When it ends, disable removes flight from each online participant. needsLateEnd
 * returning true opts into onLateEnd, which applies the same disable to a single player. Creative
 * and spectator players and players with wings are never changed, and anyone flying or airborne at
 * the end gets ten seconds of Slow Falling.
 */
package net.telrelin.event.impl.rare;

import java.util.Set;
import java.util.UUID;

import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.item.MythicAbilities;
import net.telrelin.util.PlayerUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

/**
 * Creative-style flight for the duration. When it ends, players who were flying or airborne get
 * Slow Falling.
 */
public class FlightEvent extends RareEvent {

    public FlightEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("flight"));
        param("seconds", 60);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // At least 5 seconds; the default 60 becomes 1200 ticks.
        return Math.max(5, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            if (player.isAlive()) {
                enable(player);
            }
        }
    }

    private static boolean hasOwnFlight(ServerPlayer player) {
        // These modes already control their own flight, so enable and disable leave them
        // untouched.
        return player.isCreative() || player.isSpectator();
    }

    private static void enable(ServerPlayer player) {
        if (hasOwnFlight(player)) {
            return;
        }
        player.getAbilities().mayfly = true;
        // Sends the changed abilities to the client; without it the client would not allow flying.
        player.onUpdateAbilities();
    }

    @Override
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
        enable(player);
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        enable(player);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Only participants online now are handled here; offline ones cannot be looked up.
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                disable(player);
            }
        }
    }

    @Override
    public boolean needsLateEnd() {
        return true;
    }

    @Override
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
        disable(player);
    }

    private static void disable(ServerPlayer player) {
        if (hasOwnFlight(player)) {
            return;
        }
        // Players with wings keep their flight.
        if (MythicAbilities.hasWings(player)) {
            return;
        }
        // Read before clearing, because the next lines reset it.
        boolean wasFlying = player.getAbilities().flying;
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
        // A hover mustn't turn into a free fall.
        if (wasFlying || !player.onGround()) {
            // 200 ticks is ten seconds at amplifier 0, enough time to reach the ground.
            PlayerUtil.effect(player, MobEffects.SLOW_FALLING, 200, 0);
        }
    }
}
