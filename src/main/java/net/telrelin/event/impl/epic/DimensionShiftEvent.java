/*
 * Moves overworld participants to the Nether or onto the End platform for the event, recording
 * where each came from, and puts them back afterwards. start rolls one destination for the whole
 * instance, picks a spot for each player and stores a return record under "returns", keyed by
 * player UUID. end returns the online players from those records, and onLateEnd does the same for
 * one player when called later. bringBack leaves anyone who is dead or no longer in the
 * destination dimension where they are.
 */
package net.telrelin.event.impl.epic;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.LocationUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;

/**
 * Dimension Shift (timed): overworld participants are moved to the Nether or onto the End's
 * obsidian platform. Nether destinations use coordinates scaled by 8. The original positions are
 * stored in the instance NBT; online players are brought back when the event ends, and players
 * who were offline are handled through {@link #needsLateEnd()}.
 */
public class DimensionShiftEvent extends EpicEvent {

    /**
     * Key of the instance-data compound that maps player UUID strings to their return records.
     */
    private static final String RETURNS = "returns";

    public DimensionShiftEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("teleport"));
        param("seconds", 300);
        // Defaults: 300 seconds, and a 0.3 chance that the whole instance goes to the End instead
        // of the Nether.
        param("end_chance", 0.3);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Runs only if at least one target is in the overworld.
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() == Level.OVERWORLD);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // One roll per instance, so every moved player goes to the same dimension.
        boolean toEnd = ctx.random().nextDouble() < ctx.params().getDouble("end_chance");
        ServerLevel target = ctx.server().getLevel(toEnd ? Level.END : Level.NETHER);
        if (target == null) {
            // If that dimension is not loaded, nobody is moved and no returns are stored, so end
            // has nothing to do.
            return;
        }
        CompoundTag returns = new CompoundTag();
        for (ServerPlayer player : ctx.targets()) {
            // Dead players and those outside the overworld are neither moved nor recorded.
            if (!player.isAlive() || player.level().dimension() != Level.OVERWORLD) {
                continue;
            }
            Optional<BlockPos> destination = toEnd
                ? Optional.of(endPlatform(target))
                : netherSpot(target, player, ctx);
            // A player with no Nether spot stays put and gets no record, so end leaves them alone.
            if (destination.isEmpty()) {
                continue;
            }
            CompoundTag back = new CompoundTag();
            back.putString("dim", player.level().dimension().location().toString());
            back.putDouble("x", player.getX());
            back.putDouble("y", player.getY());
            back.putDouble("z", player.getZ());
            back.putFloat("yaw", player.getYRot());
            back.putFloat("pitch", player.getXRot());
            // "to" lets bringBack check that the player is still where the event sent them.
            back.putString("to", target.dimension().location().toString());
            returns.put(player.getUUID().toString(), back);

            BlockPos pos = destination.get();
            // Dismounts first so the player is teleported without a vehicle.
            player.stopRiding();
            player.teleportTo(target, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        }
        // Written after the loop, even when no player was moved.
        instance.data().put(RETURNS, returns);
    }

    private static BlockPos endPlatform(ServerLevel end) {
        // All End-bound players land on the same fixed spawn point; the platform is rebuilt below
        // it each time so there is ground to stand on.
        BlockPos pos = ServerLevel.END_SPAWN_POINT;
        EndPlatformFeature.createEndPlatform(end, pos.below(), true);
        return pos;
    }

    private static Optional<BlockPos> netherSpot(ServerLevel nether, ServerPlayer player,
                                                 EventContext ctx) {
        // Coordinates are divided by 8 at y 64: a player at x=800, z=-160 gives a centre of (100,
        // 64, -20), searched from 0 to 48 blocks around it.
        BlockPos scaled = BlockPos.containing(player.getX() / 8.0, 64, player.getZ() / 8.0);
        return LocationUtil.randomSurface(nether, scaled, 0, 48, ctx.random());
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        CompoundTag returns = Nbt.compound(instance.data(), RETURNS);
        // Offline players are skipped here and left for onLateEnd.
        for (String key : returns.getAllKeys()) {
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(key));
            if (player != null) {
                bringBack(player, Nbt.compound(returns, key));
            }
        }
    }

    @Override
    public boolean needsLateEnd() {
        // Always true, so players who were offline when the event ended can still be returned
        // later.
        return true;
    }

    @Override
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
        CompoundTag returns = Nbt.compound(instance.data(), RETURNS);
        // Players without a record, who were never moved, are left untouched.
        if (returns.contains(player.getUUID().toString())) {
            bringBack(player, Nbt.compound(returns, player.getUUID().toString()));
        }
    }

    private static void bringBack(ServerPlayer player, CompoundTag back) {
        // Skips dead players and those who have already left the destination dimension, for
        // example through a portal, so they are not pulled back.
        if (!player.isAlive()
                || !player.level().dimension().location().toString().equals(
                    Nbt.getString(back, "to", ""))) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        ResourceLocation dim = ResourceLocation.tryParse(Nbt.getString(back, "dim", ""));
        // An unparseable or unloaded origin dimension leaves the player where they are.
        ServerLevel level = dim == null ? null : server.getLevel(
            ResourceKey.create(Registries.DIMENSION, dim));
        if (level == null) {
            return;
        }
        // Restores the stored position and facing; the defaults apply only if an entry is missing.
        player.teleportTo(level, Nbt.getDouble(back, "x", 0), Nbt.getDouble(back, "y", 64),
            Nbt.getDouble(back, "z", 0), Nbt.getFloat(back, "yaw", 0), Nbt.getFloat(back, "pitch", 0));
    }
}
