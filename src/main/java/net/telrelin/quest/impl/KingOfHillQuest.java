/*
 * Picks one surface spot 20 to 40 blocks from the players' average position, stores it with its
 * dimension and sends each target a waypoint to it. Each tick, participants still in state 0 and
 * in that dimension earn one tick while within RADIUS of the spot. Every 20 such ticks count as
 * one second of progress, and the first to reach the goal ends the race. Late joiners get the
 * waypoint again, and end removes it from all clients.
 */
package net.telrelin.quest.impl;

import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everyone heads for a marked spot; hold inside it long enough.
 */
public class KingOfHillQuest extends QuestEvent {
    /**
     * Used both for the particle ring and the presence check, so the drawn circle matches the area
     * that is counted.
     */
    private static final double RADIUS = 5.0;

    public KingOfHillQuest(String path) {
        super(path, Tier.RARE, 180);
        param("hold_seconds", 30);
    }

    /**
     * Adding the instance UUID keeps each running hill's waypoint separate, and end removes it by
     * the same id.
     */
    private String waypointId(EventInstance instance) {
        return instance.uuid() + "/hill";
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        // Clamped to at least 5 seconds: hold_seconds 3 gives 5, while the default 30 stays 30.
        return Math.max(5, ctx.params().getInt("hold_seconds"));
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // If no spot is found nothing is stored, so tick and onPlayerJoin do nothing for this
        // instance.
        QuestUtil.sharedSpot(ctx.targets(), 20, 40, ctx.random()).ifPresent(pos -> {
            instance.data().putLong("hill", pos.asLong());
            instance.data().putString("dim",
                    PlayerUtil.level(ctx.targets().getFirst()).dimension().location().toString());
            for (ServerPlayer player : ctx.targets()) {
                QuestUtil.waypoint(player, waypointId(instance), pos, "telrelin.waypoint.hill");
            }
        });
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (!instance.data().contains("hill")) return;
        BlockPos hill = BlockPos.of(Nbt.getLong(instance.data(), "hill", 0));
        String dim = Nbt.getString(instance.data(), "dim", "");

        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive() || state(instance, uuid) != 0) continue;
            ServerLevel level = PlayerUtil.level(player);
            if (!level.dimension().location().toString().equals(dim)) continue;

            // Every 10th remaining tick the ring is drawn in this participant's level before the
            // range check, so players outside the hill still see it.
            if (instance.remainingTicks() % 10 == 0) ring(level, hill);

            if (!QuestUtil.near(player, hill, RADIUS)) continue;
            // Ticks inside are added up per player and never reset on leaving, so time on the hill
            // need not be continuous.
            int ticks = Nbt.getInt(playerData(instance, uuid), "ticks", 0) + 1;
            playerData(instance, uuid).putInt("ticks", ticks);
            if (ticks % 20 != 0) continue;

            // For example, 600 ticks inside give 30 seconds, which meets the default goal.
            int seconds = ticks / 20;
            // Returning stops the loop, so no later participant is processed after the race is
            // won.
            if (seconds >= goal(instance)) { finishRace(instance, player); return; }
            setProgress(instance, player, seconds);
        }
    }

    private static void ring(ServerLevel level, BlockPos center) {
        for (int i = 0; i < 24; i++) {
            double angle = 2 * Math.PI * i / 24;
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    center.getX() + 0.5 + Math.cos(angle) * RADIUS, center.getY() + 0.3,
                    center.getZ() + 0.5 + Math.sin(angle) * RADIUS, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        super.onPlayerJoin(instance, player);
        if (instance.data().contains("hill")) {
            QuestUtil.waypoint(player, waypointId(instance),
                    BlockPos.of(Nbt.getLong(instance.data(), "hill", 0)), "telrelin.waypoint.hill");
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        super.end(instance, server, reason);
        QuestUtil.removeWaypoint(server, waypointId(instance));
    }
}
