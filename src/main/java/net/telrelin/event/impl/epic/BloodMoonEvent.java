/*
 * Keeps the overworld inside a night window, spawns waves of hostile mobs near participants and
 * strengthens overworld hostiles as they load, for a time set by the "seconds" param. start stores
 * the clamped spawn interval in instance data, resets the clock and sends the overlay to online
 * players. tick reads that interval back, rechecks the clock every 100 ticks and spawns a wave on
 * each interval boundary. onEntityLoad boosts each mob once per instance, and end broadcasts the
 * overlay again with zero ticks left.
 */
package net.telrelin.event.impl.epic;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ClientEffectPayload;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * It's a Blood Moon (timed): the overworld is kept at night, hostiles spawn in waves around the
 * participants, and every hostile mob loading in the overworld gets strength, speed and resistance
 * for the rest of the event.
 */
public class BloodMoonEvent extends EpicEvent {

    /** Prefix of the tag, completed by the instance UUID, that marks overworld hostiles as already boosted by this blood moon. */
    private static final String BOOSTED = "telrelin_blood_moon";

    /**
     * One generator for this event object, shared by all its instances; it picks wave sizes and
     * mob types.
     */
    private final Random random = new Random();
    /**
     * Spawn pool: each spawn picks one of these four types with equal chance.
     */
    private static final List<EntityType<? extends Mob>> MOBS = List.of(
        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER);

    public BloodMoonEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("time", "weather"));
        // Defaults: 300 seconds becomes 6000 ticks through seconds(), and 40 ticks between waves
        // is two seconds.
        param("seconds", 300);
        param("spawn_interval_ticks", 40);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Clamped to at least 10 ticks, so a config of 0 or 1 neither spawns a wave every tick nor
        // reaches the modulo in tick as zero.
        instance.data().putInt("interval", Math.max(10, ctx.params().getInt("spawn_interval_ticks")));
        keepNight(ctx.server().overworld());
        for (ServerPlayer player : ctx.server().getPlayerList().getPlayers()) {
            // Every online player gets the overlay, not only participants; players who join later
            // get it in onPlayerJoin.
            overlay(instance, player);
        }
    }

    private static void overlay(EventInstance instance, ServerPlayer player) {
        // Carries the instance's remaining ticks, so the client is told how long the effect has
        // left.
        ChaosNetworking.send(player, new ClientEffectPayload("blood_moon", instance.remainingTicks()));
    }

    /** Sets the overworld back to early night whenever it is outside the night window; called periodically. */
    private static void keepNight(ServerLevel overworld) {
        long time = overworld.getDayTime();
        // Day time keeps counting past 24000, so the remainder is the position within the current
        // day.
        long dayTime = time % 24000L;
        if (dayTime < 13500L || dayTime > 22000L) {
            // Jumps to 14000 of the same day: at time 30000 the remainder 6000 is outside the
            // window, so the clock becomes 30000 - 6000 + 14000 = 38000; a remainder of 23000
            // moves the clock back to 14000 of that day instead.
            overworld.setDayTime(time - dayTime + 14000L);
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        overlay(instance, player);
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Checked only every 100 ticks, so a time change made elsewhere can stand for up to that
        // long before it is undone.
        if (instance.remainingTicks() % 100 == 0) {
            keepNight(server.overworld());
        }
        // Falls back to 40 if the interval is missing; waves come only when the remaining ticks
        // are a multiple of the interval.
        if (instance.remainingTicks() % Nbt.getInt(instance.data(), "interval", 40) != 0) {
            return;
        }
        forEachAlive(instance.participants(), server, player -> {
            // Participants in the Nether or the End get no wave.
            if (player.level().dimension() != Level.OVERWORLD) {
                return;
            }
            ServerLevel level = PlayerUtil.level(player);
            // One or two mobs per player per wave.
            int count = 1 + random.nextInt(2);
            for (int i = 0; i < count; i++) {
                EntityType<? extends Mob> type = MOBS.get(random.nextInt(MOBS.size()));
                SpawnUtil.spawnNear(level, type, player, 12, 24, MobSpawnType.EVENT, random);
            }
        });
    }

    @Override
    public void onEntityLoad(EventInstance instance, Entity entity, ServerLevel level) {
        // Only hostile mobs in the overworld are boosted; passive mobs, non-mob entities and other
        // dimensions are left alone.
        if (level.dimension() != Level.OVERWORLD
                || !(entity instanceof Mob mob) || !(entity instanceof Enemy)) {
            return;
        }
        // The tag holds the instance UUID, so reloading a mob during this instance never stacks
        // effects, while a later blood moon boosts it again.
        String tag = BOOSTED + "_" + instance.uuid();
        if (mob.getTags().contains(tag)) {
            return;
        }
        mob.addTag(tag);
        // Effects last for the ticks left in the event, so a mob that loads late gets shorter
        // effects; amplifier 0 is level I.
        int duration = instance.remainingTicks();
        mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0));
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 0));
        mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0));
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Sent to every player, matching the broadcast in start.
        ChaosNetworking.sendToAll(server, new ClientEffectPayload("blood_moon", 0));
    }
}
