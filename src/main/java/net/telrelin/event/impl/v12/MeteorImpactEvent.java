/*
 * Drops a meteor on a surface spot near each overworld target once the timer runs out. start picks
 * one site per target, stores it under SITES keyed by the player's UUID string, and sends that
 * player a waypoint and a chat warning. Over the last 60 ticks, tick draws a fire-and-smoke trail
 * that slides down toward every stored site. end clears each waypoint for all players, and calls
 * impact only on natural expiry at a loaded site. The instance finishes straight away when no
 * target gets a site.
 */
package net.telrelin.event.impl.v12;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A meteor aimed at a surface spot near each overworld player. A trail of fire sweeps down over the last seconds; once the timer runs out it lands as a non-griefing explosion and leaves a small crater with ancient debris at its centre. */
public class MeteorImpactEvent extends EpicEvent {

    /**
     * Instance-data key for a compound that maps a player UUID string to a packed BlockPos long;
     * start writes it, tick and end read it.
     */
    private static final String SITES = "sites";

    public MeteorImpactEvent(String path) {
        super(path, Polarity.MIXED, EventType.TIMED, Set.of());
        param("seconds", 30);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Needs at least one overworld target, the same filter start applies when choosing sites.
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() == Level.OVERWORLD);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        CompoundTag sites = new CompoundTag();
        for (ServerPlayer p : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(p);
            if (level.dimension() != Level.OVERWORLD) continue;
            // An empty result from the surface search, or a spacing refusal, leaves this player
            // without a meteor.
            LocationUtil.randomSurface(level, p.blockPosition(), 15, 30, ctx.random())
                    // keep impact sites spaced apart from other placed structures
                    .map(c -> StructureSpacing.place(level, c, 5, 12_000))
                    .ifPresent(c -> {
                        sites.putLong(p.getUUID().toString(), c.asLong());
                        ChaosNetworking.send(p, waypoint(instance, p.getUUID(), c, false));
                        V12.say(p, "telrelin.meteor.incoming", ChatFormatting.RED, c.getX(), c.getY(), c.getZ());
                    });
        }
        instance.data().put(SITES, sites);
        // With no site stored there is nothing to animate or land, so the instance is ended at
        // once.
        if (sites.isEmpty()) instance.finish();
    }

    private static WaypointPayload waypoint(EventInstance ev, UUID to, BlockPos c, boolean remove) {
        // The id joins the instance UUID with the target's UUID, so the removal sent from end
        // matches the marker sent from start.
        String uid = ev.uuid() + "/meteor/" + to;
        return remove ? WaypointPayload.removal(uid)
                : new WaypointPayload(uid, c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5, "telrelin.waypoint.meteor", false);
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        int rem = instance.remainingTicks();
        // Runs only for even remaining-tick values up to 60, so the trail is redrawn every other
        // tick during the final three seconds.
        if (rem > 60 || rem % 2 != 0) return;
        ServerLevel overworld = server.overworld();
        CompoundTag sites = Nbt.compound(instance.data(), SITES);
        for (String key : sites.getAllKeys()) {
            BlockPos c = BlockPos.of(Nbt.getLong(sites, key, 0L));
            // f climbs from 0 at rem 60 to 1 at rem 0, and 1 - f scales the offset: at rem 30, f
            // is 0.5, so the trail is 15 blocks along +x and 30 blocks above the site.
            double f = 1.0 - rem / 60.0;
            double x = c.getX() + 0.5 + (1.0 - f) * 30.0, y = c.getY() + (1.0 - f) * 60.0;
            overworld.sendParticles(ParticleTypes.FLAME, x, y, c.getZ() + 0.5, 20, 0.6, 0.6, 0.6, 0.05);
            overworld.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1, c.getZ() + 0.5, 10, 0.8, 0.8, 0.8, 0.02);
            // 40 is even, so it passes the filter and the launch sound plays exactly once per
            // site.
            if (rem == 40) overworld.playSound(null, c, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 6f, 0.3f);
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        CompoundTag sites = Nbt.compound(instance.data(), SITES);
        ServerLevel overworld = server.overworld();
        for (String key : sites.getAllKeys()) {
            BlockPos c = BlockPos.of(Nbt.getLong(sites, key, 0L));
            // Markers are cleared whatever the end reason, so a cancelled meteor leaves no
            // waypoint behind.
            ChaosNetworking.sendToAll(server, waypoint(instance, UUID.fromString(key), c, true));
            // Sites only land on EXPIRED and only in loaded chunks; otherwise the marker is
            // dropped and no block changes.
            if (reason != EndReason.EXPIRED || !overworld.isLoaded(c)) continue;
            impact(overworld, c);
        }
    }

    static void impact(ServerLevel level, BlockPos c) {
        // No block destruction from the explosion itself.
        level.explode(null, c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5, 5f, Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5, 3, 1.0, 1.0, 1.0, 0.0);
        // An unseeded Random, so the crater's magma pattern differs on every impact.
        Random rnd = new Random();
        // a shallow impact crater: ancient debris at the dead centre, scorched rock around it
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) {
                // The disc keeps offsets with r up to 4.3: (4,1) gives about 4.12 and is kept,
                // while (4,2) gives about 4.47 and is skipped. r below 1.5 takes the full 3x3
                // centre, since a diagonal gives about 1.41.
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r > 4.3) continue;
                // Each column replaces the block just under the ground height found for that
                // column, so the crater follows uneven terrain instead of a flat plane.
                BlockPos pos = new BlockPos(c.getX() + dx, LocationUtil.groundY(level, c.getX() + dx, c.getZ() + dz, c.getY()) - 1, c.getZ() + dz);
                if (!V12.swappable(level, pos)) continue;
                BlockState st = r < 1.5 ? Blocks.ANCIENT_DEBRIS.defaultBlockState()
                        : rnd.nextInt(3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
                level.setBlockAndUpdate(pos, st);
            }
    }
}
