/*
 * Picks one surface finish 80 to 150 blocks from the players' average position, stores it with its
 * dimension and sends each target a waypoint. Every fifth tick, participants in that dimension are
 * checked: each 20 ticks they see a particle beam, and the first within 3 blocks wins through
 * finishRace. Late joiners get the waypoint again, and end removes it from all clients.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Run to a marked destination; the first to reach it wins.
 */
public class RaceQuest extends QuestEvent {
    public RaceQuest(String path) {
        super(path, Tier.RARE, 180);
    }

    /**
     * This id is unique to the instance, and end removes the waypoint by the same id.
     */
    private String waypointId(EventInstance instance) {
        return instance.uuid() + "/race";
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // If no spot is found, "finish" stays unset, so tick returns at once and joiners get no
        // waypoint.
        QuestUtil.sharedSpot(ctx.targets(), 80, 150, ctx.random()).ifPresent(pos -> {
            instance.data().putLong("finish", pos.asLong());
            instance.data().putString("dim",
                    PlayerUtil.level(ctx.targets().getFirst()).dimension().location().toString());
            for (ServerPlayer player : ctx.targets()) {
                QuestUtil.waypoint(player, waypointId(instance), pos, "telrelin.waypoint.finish");
            }
        });
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (!instance.data().contains("finish") || instance.remainingTicks() % 5 != 0) return;
        BlockPos finish = BlockPos.of(Nbt.getLong(instance.data(), "finish", 0));
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || state(instance, uuid) != 0) continue;
            ServerLevel level = PlayerUtil.level(player);
            if (!level.dimension().location().toString().equals(Nbt.getString(instance.data(), "dim", ""))) continue;
            // Since 20 is a multiple of 5, the beam shows on every fourth checked tick.
            if (instance.remainingTicks() % 20 == 0) QuestUtil.beam(level, finish);
            // Within 3 blocks means a squared distance of at most 9 to the block's horizontal
            // center at its base height.
            if (QuestUtil.near(player, finish, 3.0)) {
                // Returning ends the scan, so only one player can win on a given tick.
                finishRace(instance, player);
                return;
            }
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        super.onPlayerJoin(instance, player);
        if (instance.data().contains("finish")) {
            QuestUtil.waypoint(player, waypointId(instance),
                    BlockPos.of(Nbt.getLong(instance.data(), "finish", 0)), "telrelin.waypoint.finish");
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        super.end(instance, server, reason);
        QuestUtil.removeWaypoint(server, waypointId(instance));
    }
}
