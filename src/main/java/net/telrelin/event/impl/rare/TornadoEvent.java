/*
 * start only saves the strength and block-breaking settings in the instance data. The twisters
 * themselves are kept in memory on this object, keyed first by instance UUID and then by player
 * UUID. On each tick, every living participant keeps its twister or gets a new one, and the
 * twister then steers, is drawn every 2 ticks, pushes nearby entities, and may tear up blocks
 * every 4 ticks. end discards the instance's map; any twister missing from the map is simply
 * spawned again on the next tick.
 */
package net.telrelin.event.impl.rare;

import java.util.HashMap;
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
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Each participant is chased by its own small tornado. It drags and lifts
 * nearby entities and can tear up soft blocks around its base.
 */
public class TornadoEvent extends RareEvent {
    /**
     * Horizontal reach of the pull, and half the width of the search box.
     */
    private static final double RADIUS = 7.0;
    /**
     * Height of the particle funnel and the top of the pull box, measured above the base.
     */
    private static final int HEIGHT = 16;

    private static final class Twister {
        /**
         * Kept so that a player who changes dimension gets a new twister instead of one that stays
         * in the old level.
         */
        ServerLevel level;
        Vec3 pos;
        Vec3 velocity = Vec3.ZERO;
    }

    /**
     * The outer map is per event instance and the inner map is per player, so two running
     * instances never share twisters.
     */
    private final Map<UUID, Map<UUID, Twister>> twisters = new HashMap<>();
    private final Random random = new Random();

    public TornadoEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("disaster"));
        param("min_seconds", 30);
        param("max_seconds", 45);
        param("break_blocks", 1);
        param("strength", 1.0);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // The seconds picked from the min/max params are converted to ticks at 20 per second.
        return seconds(ctx, "min_seconds", "max_seconds") * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Any positive value turns breaking on; zero or a negative value turns it off.
        instance.data().putBoolean("break_blocks", ctx.params().getInt("break_blocks") > 0);
        instance.data().putDouble("strength", ctx.params().getDouble("strength"));
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        Map<UUID, Twister> map = twisters.computeIfAbsent(instance.uuid(), k -> new HashMap<>());
        // Counts elapsed ticks: with 600 total and 590 remaining, age is 10.
        int age = instance.totalTicks() - instance.remainingTicks();
        double strength = Nbt.getDouble(instance.data(), "strength", 1.0);
        boolean breakBlocks = Nbt.getBoolean(instance.data(), "break_blocks", true);

        forEachAlive(instance.participants(), server, player -> {
            ServerLevel level = PlayerUtil.level(player);
            Twister twister = map.get(player.getUUID());
            // A new twister is spawned when there is none yet, when the player is in another
            // level, or when the player is more than 80 blocks away (squared distance above 6400).
            if (twister == null || twister.level != level
                    || twister.pos.distanceToSqr(player.position()) > 80 * 80) {
                twister = spawn(level, player);
                map.put(player.getUUID(), twister);
            }
            move(twister, player);
            if (age % 2 == 0) particles(twister, age);
            pull(twister, strength);
            if (breakBlocks && age % 4 == 0) breakBlocks(twister);
        });
    }

    /**
     * The twister is placed at a random angle, 15 to 25 blocks away horizontally at the player's
     * Y. move snaps it to the ground in the same tick.
     */
    private Twister spawn(ServerLevel level, ServerPlayer player) {
        Twister t = new Twister();
        t.level = level;
        double angle = random.nextDouble() * Math.PI * 2;
        double dist = 15 + random.nextDouble() * 10;
        t.pos = player.position().add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
        return t;
    }

    private void move(Twister t, ServerPlayer player) {
        // The Y component is zeroed, so homing only acts horizontally.
        Vec3 toPlayer = player.position().subtract(t.pos).multiply(1, 0, 1);
        // Mild homing plus jitter so it looks organic.
        Vec3 homing = toPlayer.lengthSqr() > 1 ? toPlayer.normalize().scale(0.05) : Vec3.ZERO;
        Vec3 jitter = new Vec3(random.nextGaussian() * 0.04, 0, random.nextGaussian() * 0.04);
        // The 0.92 damping works against the steady 0.05 pull: with that pull alone, speed would
        // settle near 0.05 / 0.08 = 0.625 blocks per tick, so the 0.3 cap below is what actually
        // limits it.
        t.velocity = t.velocity.scale(0.92).add(homing).add(jitter);
        // Cap the speed.
        if (t.velocity.length() > 0.3) t.velocity = t.velocity.normalize().scale(0.3);
        Vec3 next = t.pos.add(t.velocity);
        // The player's Y is passed as the height hint for finding the ground under the next
        // position.
        int ground = LocationUtil.groundY(t.level, (int) Math.floor(next.x), (int) Math.floor(next.z), (int) player.getY());
        t.pos = new Vec3(next.x, ground, next.z);
    }

    private void particles(Twister t, int age) {
        for (int i = 0; i < 14; i++) {
            // Fourteen rings are spaced HEIGHT/14 apart, which puts the top ring near 14.9. The
            // radius 0.6 + h*0.3 grows from 0.6 to about 5.1, so the column widens toward the top
            // like a funnel.
            double h = i * (HEIGHT / 14.0);
            double r = 0.6 + h * 0.3;
            // The angle advances 0.45 rad per tick of age, which makes the funnel spin, and i*0.7
            // twists each ring against the one below it.
            double angle = age * 0.45 + i * 0.7;
            t.level.sendParticles(ParticleTypes.CLOUD,
                t.pos.x + Math.cos(angle) * r, t.pos.y + h, t.pos.z + Math.sin(angle) * r,
                1, 0.1, 0.1, 0.1, 0.0);
        }
        t.level.sendParticles(ParticleTypes.LARGE_SMOKE, t.pos.x, t.pos.y + 0.3, t.pos.z,
            3, 1.0, 0.2, 1.0, 0.01);
    }

    private void pull(Twister t, double strength) {
        // The box runs from 2 below the base to HEIGHT above it. Its corners lie beyond RADIUS, so
        // the distance check below trims the square to a circle.
        AABB box = new AABB(t.pos.x - RADIUS, t.pos.y - 2, t.pos.z - RADIUS,
            t.pos.x + RADIUS, t.pos.y + HEIGHT, t.pos.z + RADIUS);
        for (Entity e : t.level.getEntities((Entity) null, box, entity ->
                !entity.isSpectator())) {
            // Creative and spectator players are never moved.
            if (e instanceof ServerPlayer player && (player.isCreative() || player.isSpectator())) continue;
            // Horizontal distance only.
            Vec3 offset = t.pos.subtract(e.position()).multiply(1, 0, 1);
            // The 0.5 floor keeps falloff below 1 for an entity standing at the centre. For
            // example, at dist 3.5 with RADIUS 7, falloff is 0.5 × strength.
            double dist = Math.max(0.5, offset.length());
            if (dist > RADIUS) continue;
            double falloff = (1.0 - dist / RADIUS) * strength;
            // Suction plus swirl, scaled by strength.
            Vec3 inward = offset.normalize().scale(0.12 * falloff);
            Vec3 swirl = new Vec3(-offset.z, 0, offset.x).normalize().scale(0.18 * falloff);
            // Inside 3 blocks the lift is a flat 0.22 × strength. Beyond that it fades with
            // falloff: at dist 5 and strength 1 it is about 0.011.
            double lift = dist < 3
                ? 0.22 * strength
                : 0.04 * falloff;
            Vec3 motion = e.getDeltaMovement().add(inward).add(swirl).add(0, lift, 0);
            // Only the vertical speed is capped at 1.0, so repeated lift cannot build up past it;
            // horizontal speed has no cap.
            e.setDeltaMovement(motion.x, Math.min(motion.y, 1.0), motion.z);
            // Marks the entity so the server sends its new velocity to clients.
            e.hurtMarked = true;
        }
    }

    private void breakBlocks(Twister t) {
        // Only blocks from one below to two above the base are torn up;
        // block entities are left alone.
        for (int i = 0; i < 3; i++) {
            // Three samples are taken per call, scattered horizontally with a Gaussian spread of 2
            // and offset vertically by -1 to 2.
            BlockPos pos = BlockPos.containing(t.pos.add(
                random.nextGaussian() * 2, random.nextInt(4) - 1, random.nextGaussian() * 2));
            BlockState state = t.level.getBlockState(pos);
            if (!isSoft(t.level, pos, state) || t.level.getBlockEntity(pos) != null) continue;
            if (state.canBeReplaced()) {
                // The false argument means the replaceable block is removed without dropping an
                // item.
                t.level.destroyBlock(pos, false);
            } else {
                // "Sucked up" blocks are launched as falling blocks.
                FallingBlockEntity flying = FallingBlockEntity.fall(t.level, pos, state);
                flying.setDeltaMovement(random.nextGaussian() * 0.3,
                    0.6 + random.nextDouble() * 0.5, random.nextGaussian() * 0.3);
                flying.hurtMarked = true;
            }
        }
    }

    private static boolean isSoft(ServerLevel level, BlockPos pos, BlockState state) {
        // Air and unbreakable blocks (those with negative destroy speed) are rejected first. Since
        // && binds tighter than ||, a replaceable block only counts as soft when it holds no
        // fluid.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        return state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS)
            || state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
            || state.canBeReplaced() && state.getFluidState().isEmpty();
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Drops every twister for this instance; the saved settings in the instance data are not
        // touched.
        twisters.remove(instance.uuid());
    }
}
