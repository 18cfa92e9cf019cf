/*
 * A timed per-player event that, on a fixed tick interval, passes a level and a point above each
 * active participant to a caller-supplied spawner. start stores the interval in the instance data,
 * and tick reads it back, using 10 if it is absent. Duration is a fixed number of seconds. Points
 * are scattered around the player by a Gaussian spread, or placed in a ring band when minRadius is
 * positive.
 */
package net.telrelin.event.impl.basic;

import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Periodically calls a spawner at randomized positions above each participating player.
 */
public class RainEvent extends ChaosEvent {
    private final BiConsumer<ServerLevel, Vec3> spawner;
    /**
     * One generator for the event object, shared by all its instances and separate from the
     * context's random.
     */
    private final Random random = new Random();
    /** > 0: spawn positions are at least this far away horizontally. */
    private double minRadius;

    public RainEvent(String name, Polarity polarity, int seconds, int intervalTicks,
                     BiConsumer<ServerLevel, Vec3> spawner) {
        this(name, Tier.BASIC, polarity, seconds, intervalTicks, spawner);
    }

    public RainEvent(String name, Tier tier, Polarity polarity, int seconds, int intervalTicks,
                     BiConsumer<ServerLevel, Vec3> spawner) {
        super(TelreLin.id(name), tier, polarity, EventType.TIMED, Scope.PER_PLAYER, Set.of("rain"));
        this.spawner = spawner;
        param("seconds", seconds);
        param("interval_ticks", intervalTicks);
    }

    /** Spawn in a ring starting this far out instead of scattered around the player. */
    public RainEvent minRadius(double radius) {
        this.minRadius = radius;
        return this;
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // At least one second; for example 5 seconds gives 100 ticks, and 0 or a negative value
        // gives 20.
        return Math.max(1, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Clamped to at least 1 so the modulo in tick can never divide by zero.
        instance.data().putInt("interval", Math.max(1, ctx.params().getInt("interval_ticks")));
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Fires when the remaining tick count is a multiple of the interval; an interval of 10
        // spawns for each participant about twice a second.
        if (instance.remainingTicks() % Nbt.getInt(instance.data(), "interval", 10) != 0) return;

        for (UUID id : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null || !player.isAlive() || player.isSpectator()) continue;

            ServerLevel level = PlayerUtil.level(player);
            // The ternary binds as ceiling ? 6 : (14 + nextInt(5)), so dimensions with a ceiling
            // spawn 6 blocks up and others spawn 14 to 18 blocks up.
            double up = level.dimensionType().hasCeiling() ? 6 : 14 + random.nextInt(5);
            Vec3 pos;
            if (minRadius > 0) {
                double angle = random.nextDouble() * Math.PI * 2;
                // The radial distance runs from minRadius to minRadius plus 6; for example
                // minRadius 4 places points 4 to 10 blocks away at a uniform random angle.
                double radial = minRadius + random.nextDouble() * 6;
                pos = player.position().add(Math.cos(angle) * radial, up, Math.sin(angle) * radial);
            } else {
                // Each horizontal offset is Gaussian with standard deviation 5 centred on the
                // player, so most points land within about 10 blocks, with no lower bound.
                pos = player.position().add(random.nextGaussian() * 5, up, random.nextGaussian() * 5);
            }
            spawner.accept(level, pos);
        }
    }
}
