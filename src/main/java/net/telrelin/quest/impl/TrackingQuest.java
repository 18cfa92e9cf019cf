/*
 * Measures each participant's change in some quantity over the quest timer using two functions
 * supplied by the caller. begin runs the start function once per player to store a baseline in
 * that player's data tag. It runs at setup for the initial targets and again on join for anyone
 * who arrives later. Once a second, tick calls the measure function with the same tag and raises
 * progress to its result.
 */
package net.telrelin.quest.impl;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.ToIntBiFunction;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Generic "measure the player's change in some stat over the clock" quest:
 * a fixed goal, a baseline recorded at start, and a per-second measurement.
 */
public class TrackingQuest extends QuestEvent {
    private final int goal;
    /**
     * Writes the baseline into the player's data tag. The measure function receives the same tag
     * and may also write to it, as marathon does.
     */
    private final java.util.function.BiConsumer<ServerPlayer, CompoundTag> start;
    private final java.util.function.ToIntBiFunction<ServerPlayer, CompoundTag> measure;

    public TrackingQuest(String path, int seconds, int goal,
                         java.util.function.BiConsumer<ServerPlayer, CompoundTag> start,
                         java.util.function.ToIntBiFunction<ServerPlayer, CompoundTag> measure) {
        super(path, Tier.RARE, seconds);
        this.goal = goal;
        this.start = start;
        this.measure = measure;
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return goal;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) begin(instance, player);
    }

    /**
     * The started flag makes this run only once per player, so someone who leaves and rejoins
     * keeps the original baseline.
     */
    private void begin(EventInstance instance, ServerPlayer player) {
        CompoundTag data = playerData(instance, player.getUUID());
        if (!Nbt.getBoolean(data, "started", false)) {
            start.accept(player, data);
            data.putBoolean("started", true);
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Samples once every 20 ticks, which is one second.
        if (instance.remainingTicks() % 20 != 0) return;
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive()) continue;
            int value = measure.applyAsInt(player, playerData(instance, uuid));
            // Progress only rises, so a lower reading, such as after descending, leaves the best
            // value in place.
            if (value > progress(instance, uuid)) setProgress(instance, player, value);
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        begin(instance, player);
        super.onPlayerJoin(instance, player);
    }
}
