/*
 * Runs a timed disaster. Every few ticks it spawns a meteor above a random spot near each living
 * participant. Each meteor moves in a straight line one tick at a time, drawing flame and smoke,
 * until it strikes a solid block or falls out of the world, and then it explodes. Meteors in
 * flight live in a map keyed by instance id, which tick fills and end clears. start saves the
 * spawn interval and blast power in the instance data, and tick reads them back.
 */
package net.telrelin.event.impl.rare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flaming projectiles fall from the sky near players and detonate on impact.
 */
public class MeteorShowerEvent extends RareEvent {

    /**
     * Ticks a meteor takes from its spawn point to its target; the per-tick velocity is the
     * spawn-to-target offset divided by this.
     */
    private static final int FALL_TICKS = 30;

    /** Meteors currently in flight, keyed by event instance. */
    private final Map<UUID, List<Meteor>> meteors = new HashMap<>();
    /** Falling meteor position + velocity. */
    private record Meteor(net.minecraft.server.level.ServerLevel level, Vec3[] pos, Vec3 velocity) {}

    /**
     * One generator shared by all instances; it drives the spawn angle, distance and scatter.
     */
    private final Random random = new Random();

    /**
     * Defaults: duration is rolled between 25 and 35 seconds, a meteor spawns every 15 ticks per
     * player, and each blast has power 2.0.
     */
    public MeteorShowerEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("disaster"));
        param("min_seconds", 25);
        param("max_seconds", 35);
        param("interval_ticks", 15);
        param("explosion_power", 2.0);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Converts the rolled seconds to ticks at 20 per second, so the defaults give 500 to 700
        // ticks.
        return seconds(ctx, "min_seconds", "max_seconds") * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // The interval is clamped to at least 2 because tick uses it as a modulus, where zero
        // would throw.
        instance.data().putInt("interval", Math.max(2, ctx.params().getInt("interval_ticks")));
        instance.data().putFloat("power", (float) ctx.params().getDouble("explosion_power"));
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        List<Meteor> list = meteors.computeIfAbsent(instance.uuid(), k -> new ArrayList<>());
        // Ticks elapsed since start; with an interval of 15, spawns happen at ages 0, 15, 30 and
        // so on.
        int age = instance.totalTicks() - instance.remainingTicks();
        int interval = Nbt.getInt(instance.data(), "interval", 15);
        float power = Nbt.getFloat(instance.data(), "power", 2.0f);

        // Spawn new meteors near each player periodically.
        if (age % interval == 0 && instance.remainingTicks() > FALL_TICKS) {
            // Spawns only on interval ages while more than FALL_TICKS remain, so each new meteor
            // gets its full fall before end discards the list.
            forEachAlive(instance.participants(), server, player -> {
                ServerLevel level = PlayerUtil.level(player);
                double angle = random.nextDouble() * Math.PI * 2;
                // The target lies 4 to 20 blocks horizontally from the player, at the player's own
                // height.
                double dist = 4 + random.nextDouble() * 16;
                Vec3 target = player.position().add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
                // In dimensions with a ceiling, meteors start 12 blocks above the target instead
                // of 40.
                double height = level.dimensionType().hasCeiling() ? 12 : 40;
                Vec3 start = target.add(random.nextGaussian() * 8, height, random.nextGaussian() * 8);
                // Example: a start 40 blocks above the target gives a vertical step of about -1.33
                // per tick; the velocity never changes, so a meteor whose target is in air keeps
                // falling past it.
                Vec3 velocity = target.subtract(start).scale(1.0 / FALL_TICKS);
                // The position is wrapped in a one-element array so the loop below can update it
                // in place, even though the record itself is immutable.
                list.add(new Meteor(level, new Vec3[]{start}, velocity));
            });
        }

        // Advance meteors; explode on impact.
        Iterator<Meteor> it = list.iterator();
        while (it.hasNext()) {
            Meteor m = it.next();
            Vec3 p = m.pos()[0].add(m.velocity());
            m.pos()[0] = p;
            m.level().sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 6, 0.3, 0.3, 0.3, 0.02);
            m.level().sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 2, 0.2, 0.2, 0.2, 0.01);

            BlockPos blockPos = BlockPos.containing(p);
            // A hit is a block with a non-empty collision shape at the current position, checked
            // only in loaded chunks, or a position below the level's minimum build height.
            boolean loaded = m.level().isLoaded(blockPos);
            boolean impact = (loaded && !m.level().getBlockState(blockPos)
                    .getCollisionShape(m.level(), blockPos).isEmpty())
                    || p.y < m.level().getMinBuildHeight();
            // Meteors that enter unloaded chunks are dropped without exploding; those that hit are
            // dropped and then explode half a block above the hit point, with fire and the MOB
            // interaction.
            if (impact || loaded == false) {
                it.remove();
                if (impact) {
                    m.level().explode(null, p.x, p.y + 0.5, p.z, power, true,
                            net.minecraft.world.level.Level.ExplosionInteraction.MOB);
                }
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Discards this instance's meteors, so any still falling never explode.
        meteors.remove(instance.uuid());
    }
}
