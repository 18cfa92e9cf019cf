/*
 * Sets a thunderstorm on the overworld and strikes lightning near each living participant. Each
 * player's countdown lives in an in-memory cooldown map that tick decrements every tick. When a
 * countdown runs out, the player is struck, on their own block with the stored direct-hit chance,
 * otherwise somewhere 3 to 15 blocks away. end forgets the cooldowns and sets clear weather for
 * 6000 ticks.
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
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** A thunderstorm: rain plus a lightning strike every so often near each player. */
public class LightningStormEvent extends RareEvent {

    /**
     * Ticks until each player's next strike; held in memory, not in instance data.
     */
    private final Map<UUID, Integer> cooldowns = new HashMap<>();
    private final Random random = new Random();

    public LightningStormEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("disaster", "weather"));
        param("min_seconds", 25);
        param("max_seconds", 35);
        param("direct_hit_chance", 0.1);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "min_seconds", "max_seconds") * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Copied into instance data so tick can read it; tick falls back to 0.1 if it is missing.
        instance.data().putDouble("direct", ctx.params().getDouble("direct_hit_chance"));
        // Thunderstorm on the overworld for the event's duration plus ten seconds.
        ctx.server().overworld().setWeatherParameters(0, instance.totalTicks() + 200, true, true);
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        double direct = Nbt.getDouble(instance.data(), "direct", 0.1);
        forEachAlive(instance.participants(), server, player -> {
            // A new player starts at a random 0 to 19 minus one, which staggers first strikes;
            // e.g. 0 gives -1 and strikes on this tick.
            int cooldown = cooldowns.getOrDefault(player.getUUID(), random.nextInt(20)) - 1;
            if (cooldown > 0) {
                cooldowns.put(player.getUUID(), cooldown);
                return;
            }
            cooldowns.put(player.getUUID(), 30 + random.nextInt(31)); // 1.5–3 s between strikes
            // Direct when the roll is below the chance, so 0.1 hits the player about one strike in
            // ten.
            strike(player, random.nextDouble() < direct);
        });
    }

    private void strike(ServerPlayer player, boolean direct) {
        ServerLevel level = PlayerUtil.level(player);
        BlockPos pos;
        if (direct) {
            // A direct strike lands on the player's own block.
            pos = player.blockPosition();
        } else {
            double angle = random.nextDouble() * Math.PI * 2;
            // A random angle and a distance of 3 to 15 blocks place the bolt on a ring around the
            // player.
            double distance = 3 + random.nextDouble() * 12;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // Ceilinged dimensions (Nether) have no sky to strike from — bolt at the player's height.
            int y = level.dimensionType().hasCeiling() ? player.getBlockY()
                    : level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // Otherwise Y is the top motion-blocking block of that column, so the bolt lands on
            // the surface.
            pos = new BlockPos(x, y, z);
        }
        LightningBolt bolt =
                EntityType.LIGHTNING_BOLT.create(level);
        // create can return null; the strike is then skipped.
        if (bolt == null) {
            return;
        }
        // Centres the bolt on the chosen block.
        bolt.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        level.addFreshEntity(bolt);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        for (UUID uuid : instance.participants()) {
            // Clears the cooldowns only for this instance's participants.
            cooldowns.remove(uuid);
        }
        ServerLevel overworld = server.overworld();
        if (overworld.dimension() == Level.OVERWORLD) {
            // Clear weather for 6000 ticks with no rain or thunder.
            overworld.setWeatherParameters(6000, 0, false, false);
        }
    }
}
