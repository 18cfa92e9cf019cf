/*
 * Places one TNT block near each target player, records where it went and in which dimension in
 * that player's quest data, and shows a waypoint to it. Breaking the block at exactly that stored
 * position completes the quest for whoever broke it. While the quest runs, tick puffs smoke over
 * each unresolved bomb once a second. The end method either detonates TNT still standing on expiry
 * or quietly removes it for any other end reason. In both cases it then hands off to the
 * superclass and removes the instance's waypoint.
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
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places a TNT block 15-30 blocks away from each player; the player must walk over and break it
 * before it detonates. Breaking the marked TNT completes the quest, and on expiry any TNT still
 * standing explodes.
 */
public class BombDefuseQuest extends QuestEvent {

    public BombDefuseQuest(String path) {
        // Passes 60 as the time limit in seconds, the same parameter InventoryGainQuest names
        // seconds.
        super(path, Tier.RARE, 60);
    }

    private String waypointId(EventInstance instance) {
        // One id serves every player of the instance, and end removes the waypoint by this same
        // id.
        return instance.uuid() + "/bomb";
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        // No counted goal; completion comes only from breaking the stored block.
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(player);
            // The search runs 15-30 blocks from the player, and StructureSpacing.place reserves
            // the spot for totalTicks + 20 ticks, one second past the quest's length. If either
            // step yields nothing, the player gets no "bomb" key, so tick and end skip them.
            SpawnUtil.findSpawnPos(level, player.blockPosition(), 15, 30, ctx.random())
                    .map(pos -> StructureSpacing.place(level, pos, 1, instance.totalTicks() + 20))
                    .ifPresent(pos -> {
                        level.setBlockAndUpdate(pos, Blocks.TNT.defaultBlockState());
                        CompoundTag data = playerData(instance, player.getUUID());
                        // Stored packed via asLong; tick and end unpack it with BlockPos.of.
                        data.putLong("bomb", pos.asLong());
                        // The dimension id lets bombLevel find the bomb's level later, even after
                        // the player has moved to another dimension.
                        data.putString("dim", level.dimension().location().toString());
                        QuestUtil.waypoint(player, waypointId(instance), pos, "telrelin.waypoint.bomb");
                    });
        }
    }

    @Override
    public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
        CompoundTag data = playerData(instance, player.getUUID());
        // The contains guard keeps the 0L default from being compared as if it were a stored
        // position.
        if (data.contains("bomb") && Nbt.getLong(data, "bomb", 0L) == pos.asLong()) {
            complete(instance, player);
        }
    }

    /** Periodically trickles smoke from each still-live bomb. */
    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Runs once every 20 ticks, so smoke appears once per second.
        if (instance.remainingTicks() % 20 != 0) {
            return;
        }
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            CompoundTag data = playerData(instance, uuid);
            // Skips offline players, players whose quest is already resolved (state not 0), and
            // players who never got a bomb.
            if (player == null || state(instance, uuid) != 0 || !data.contains("bomb")) {
                continue;
            }
            BlockPos pos = BlockPos.of(Nbt.getLong(data, "bomb", 0L));
            // Falls back to the player's current level when no loaded level matches the stored
            // dimension.
            ServerLevel level = bombLevel(server, data, PlayerUtil.level(player));
            // Four smoke particles with a small spread, centred on the block and 1.1 above its
            // base so they rise from its top.
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    4, 0.2, 0.1, 0.2, 0.01);
        }
    }

    /** The loaded level of the bomb's stored dimension, or the fallback when none matches. */
    private static ServerLevel bombLevel(MinecraftServer server, CompoundTag data, ServerLevel fallback) {
        for (ServerLevel candidate : server.getAllLevels()) {
            // A missing "dim" reads as "", which matches no level, so the fallback is returned.
            if (candidate.dimension().location().toString().equals(Nbt.getString(data, "dim", ""))) {
                return candidate;
            }
        }
        return fallback;
    }

    /** Expiring detonates any bomb left standing; any other ending just removes it. */
    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Expiry path: only players still unresolved can have their bomb go off.
        if (reason == EndReason.EXPIRED) {
            for (UUID uuid : instance.participants()) {
                CompoundTag data = playerData(instance, uuid);
                if (state(instance, uuid) != 0 || !data.contains("bomb")) {
                    continue;
                }
                // Uses the overworld as the fallback here, and getLevel can return null, hence the
                // null check below.
                ServerLevel level = bombLevel(server, data, server.getLevel(Level.OVERWORLD));
                BlockPos pos = BlockPos.of(Nbt.getLong(data, "bomb", 0L));
                // Only explodes if TNT still stands there, so a bomb that was already broken is
                // never recreated by the blast.
                if (level != null && level.getBlockState(pos).is(Blocks.TNT)) {
                    // The block is removed first, then a power-3.0 explosion with TNT block
                    // interaction is created at its centre.
                    level.removeBlock(pos, false);
                    level.explode(null, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 3.0F,
                            Level.ExplosionInteraction.TNT);
                }
            }
        } else {
            // Any other ending: clear the bomb so it cannot go off later.
            for (UUID uuid : instance.participants()) {
                CompoundTag data = playerData(instance, uuid);
                if (!data.contains("bomb")) {
                    continue;
                }
                // Walks every loaded level and removes TNT only in the one whose id matches the
                // stored dimension. This path does not check the player's state.
                for (ServerLevel level : server.getAllLevels()) {
                    BlockPos pos = BlockPos.of(Nbt.getLong(data, "bomb", 0L));
                    if (level.dimension().location().toString().equals(Nbt.getString(data, "dim", ""))
                            && level.getBlockState(pos).is(Blocks.TNT)) {
                        level.removeBlock(pos, false);
                    }
                }
            }
        }
        // The superclass ending runs before the shared waypoint is removed.
        super.end(instance, server, reason);
        QuestUtil.removeWaypoint(server, waypointId(instance));
    }
}
