/*
 * Spawns one scaled champion wither skeleton near the eligible players, tracks it by UUID,
 * broadcasts its location and rewards whoever kills it. start picks the level and centre, stores
 * the boss UUID, packed position and dimension in instance data, then sends the waypoint and a
 * chat line. tick finds the boss again from that data every tenth tick, refreshes the stored
 * position, rebroadcasts the waypoint and drives a boss bar for nearby players. onEntityDeath pays
 * the killer, marks the boss dead and finishes the instance, and end clears the bar and waypoint
 * and discards a boss that is still alive.
 */
package net.telrelin.event.impl.epic;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.balance.Balance;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.rare.EliteMobEvent;
import net.telrelin.item.ChaosItems;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.ChaosText;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Boss Hunt (quest): a champion wither skeleton spawns at a distance from the party (outside the End)
 * and gets a global waypoint. Killing it rewards the killer with a random legendary and chips. The
 * location is given to everyone as a chat line and a waypoint; nearby players see a boss bar.
 */
public class BossHuntEvent extends EpicEvent {

    /**
     * A single bar for the event object, kept outside instance data; tick creates it on first use
     * while the boss is alive, and end empties it and drops it.
     */
    private ServerBossEvent bar;

    public BossHuntEvent(String path) {
        super(path, Polarity.MIXED, EventType.QUEST, Scope.SHARED_LOCATION, Set.of("quest", "boss"));
        param("seconds", 600);
        // Defaults: the boss is placed 150 to 400 blocks from the players' centre, with ten times
        // the champion health before player scaling.
        param("min_distance", 150);
        param("max_distance", 400);
        param("health_multiplier", 10.0);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Only targets outside the End count; if every target is in the End the event cannot run.
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() != Level.END);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        List<ServerPlayer> players = ctx.targets().stream()
            .filter(p -> p.level().dimension() != Level.END).toList();
        if (players.isEmpty()) {
            instance.finish();
            return;
        }
        // The first eligible target's level hosts the boss; eligible players in other dimensions
        // only add to the health scaling.
        ServerLevel level = PlayerUtil.level(players.getFirst());
        List<ServerPlayer> here = players.stream().filter(p -> p.level() == level).toList();
        // The centre is the mean position of eligible players in that level: players at x=0 and
        // x=100 give x=50; the orElse values apply only when nobody matches.
        BlockPos center = BlockPos.containing(
            here.stream().mapToDouble(Entity::getX).average().orElse(0),
            here.stream().mapToDouble(Entity::getY).average().orElse(64),
            here.stream().mapToDouble(Entity::getZ).average().orElse(0));
        // getRange returns the minimum and maximum distance, in that order.
        int[] distance = ctx.params().getRange("min_distance", "max_distance");
        Optional<BlockPos> pos = LocationUtil.randomSurface(
            level, center, distance[0], distance[1], ctx.random());
        if (pos.isEmpty()) {
            instance.finish();
            return;
        }
        // The multiplier is raised to at least 1, then multiplied by Balance.playerScale for the
        // count of eligible players in every non-End dimension.
        Mob boss = EliteMobEvent.createChampion(level, pos.get(), null,
            Math.max(1.0, ctx.params().getDouble("health_multiplier")) * Balance.playerScale(players.size()),
            EntityType.WITHER_SKELETON, true);
        // A failed spawn, like a failed location search, ends the instance at once with nothing
        // stored.
        if (boss == null) {
            instance.finish();
            return;
        }
        // These three entries let boss(), waypoint() and onPlayerJoin work from instance data
        // alone.
        instance.data().putString("boss", boss.getUUID().toString());
        instance.data().putLong("pos", pos.get().asLong());
        instance.data().putString("dim", level.dimension().location().toString());

        // The waypoint goes to every online player, not only the targets.
        ChaosNetworking.sendToAll(ctx.server(), waypoint(instance));
        ctx.server().getPlayerList().broadcastSystemMessage(ChaosText.tr(
            "telrelin.boss_hunt.location", pos.get().getX(), pos.get().getY(), pos.get().getZ())
            .withStyle(ChatFormatting.RED), false);
    }

    private static WaypointPayload waypoint(EventInstance instance) {
        // Reads the packed position stored by start and refreshed by tick; the marker is centred
        // on the block and raised by one.
        BlockPos pos = BlockPos.of(Nbt.getLong(instance.data(), "pos", 0));
        // The id joins the instance UUID with "/boss", the same id that end removes.
        return new WaypointPayload(instance.uuid() + "/boss",
            pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, "telrelin.waypoint.boss", false);
    }

    private static Entity boss(EventInstance instance, MinecraftServer server) {
        String id = Nbt.getString(instance.data(), "boss", "");
        // tryParse yields null for a malformed dimension id, which the next check turns into a
        // null result.
        ResourceLocation dim = ResourceLocation.tryParse(Nbt.getString(instance.data(), "dim", ""));
        if (id.isEmpty() || dim == null) {
            return null;
        }
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        // Null when the dimension is not loaded or the entity is not loaded in it, such as a boss
        // in unloaded chunks.
        return level == null ? null : level.getEntity(UUID.fromString(id));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Only once start has stored a position; the joiner then gets the boss's latest known
        // spot.
        if (instance.data().contains("pos")) {
            ChaosNetworking.send(player, waypoint(instance));
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (instance.remainingTicks() % 10 != 0) {
            return;
        }
        Entity entity = boss(instance, server);
        // A missing, unloaded or dead boss empties the bar but leaves the instance running; death
        // itself is handled in onEntityDeath.
        if (!(entity instanceof LivingEntity boss) || !boss.isAlive()) {
            if (bar != null) {
                bar.removeAllPlayers();
            }
            return;
        }
        // Storing the boss's current block lets waypoints and later joiners follow it as it moves.
        instance.data().putLong("pos", boss.blockPosition().asLong());
        // Every 100 ticks, that is every tenth pass, the moved waypoint is rebroadcast.
        if (instance.remainingTicks() % 100 == 0) {
            ChaosNetworking.sendToAll(server, waypoint(instance));
        }
        if (bar == null) {
            bar = new ServerBossEvent(boss.getDisplayName(),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
        }
        // Health fraction, clamped at zero: 150 of 300 health gives 0.5.
        bar.setProgress(Math.max(0f, boss.getHealth() / boss.getMaxHealth()));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Shown only to players in the boss's level within 64 blocks (squared distance below
            // 4096); everyone else is removed on each pass, so the bar hides once a player leaves
            // range.
            if (player.level() == boss.level() && player.distanceToSqr(boss) < 64.0 * 64.0) {
                bar.addPlayer(player);
            } else {
                bar.removePlayer(player);
            }
        }
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server,
                              LivingEntity victim, DamageSource source) {
        // Compares against the stored UUID string; any other death, or one before start stored a
        // boss, is ignored.
        if (!victim.getUUID().toString().equals(Nbt.getString(instance.data(), "boss", ""))) {
            return;
        }
        // Only a player killer is rewarded; a boss killed in any other way still ends the event
        // below without a prize.
        if (source.getEntity() instanceof ServerPlayer killer) {
            ItemStack reward = ChaosItems.randomLegendary(new Random());
            // The name is taken first: giving the stack empties it.
            Component prize = reward.getHoverName();
            PlayerUtil.giveOrDrop(killer, reward);
            // The chip amount is read from the economy config at the moment of the kill.
            EconomyRewards.reward(killer, EconomyConfig.get().bossHuntKill, "telrelin.chips.reason.boss");
            server.getPlayerList().broadcastSystemMessage(ChaosText.tr("telrelin.boss_hunt.killed",
                killer.getDisplayName(), prize)
                .withStyle(ChatFormatting.GOLD), false);
        }
        // Set before finishing so that end knows not to discard the body.
        instance.data().putBoolean("dead", true);
        instance.finish();
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        if (bar != null) {
            bar.removeAllPlayers();
            // Dropped so the next run builds a fresh bar with its own boss's name.
            bar = null;
        }
        // Removal goes to every player, using the same id as the waypoints.
        ChaosNetworking.sendToAll(server, WaypointPayload.removal(instance.uuid() + "/boss"));
        // Despawn the boss if nobody killed it.
        if (!Nbt.getBoolean(instance.data(), "dead", false)) {
            // boss() returns null when the boss is not loaded, and then nothing is discarded.
            Entity boss = boss(instance, server);
            if (boss != null) {
                boss.discard();
            }
        }
    }
}
