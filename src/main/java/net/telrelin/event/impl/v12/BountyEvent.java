/*
 * Runs a bounty hunt: start picks the first overworld target, finds a surface spot 100 to 200
 * blocks away and spawns a champion outlaw there. The outlaw's UUID, position and clamped bounty
 * are stored in instance.data(). The position feeds a waypoint payload that is broadcast at start,
 * resent to joining players, and refreshed from the live entity when remainingTicks is a multiple
 * of 100. onEntityDeath matches the stored UUID, pays a player killer the bounty and finishes the
 * instance, after which end removes the waypoint by the same id and discards the tracked outlaw.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.event.impl.rare.EliteMobEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * A hunted outlaw (an elite mob) spawns 100 to 200 blocks from a player in the overworld. Its
 * location is sent as a waypoint and refreshed while it lives; whoever kills it claims the chip bounty.
 */
public class BountyEvent extends EpicEvent {
    /**
     * Each run picks one of these four types uniformly.
     */
    private static final java.util.List<EntityType<? extends net.minecraft.world.entity.Mob>> OUTLAWS =
            java.util.List.of(EntityType.VINDICATOR, EntityType.PILLAGER,
                    EntityType.ZOMBIE, EntityType.SKELETON);

    public BountyEvent(String path) {
        super(path, Polarity.MIXED, EventType.TIMED, Scope.SHARED_LOCATION, Set.of("boss"));
        // The defaults are 600 for duration and 100 for the bounty.
        param("seconds", 600);
        param("bounty", 100);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Only overworld targets qualify, matching the filter in start.
        return ctx.targets().stream()
                .anyMatch(p -> p.level().dimension() == net.minecraft.world.level.Level.OVERWORLD);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        ServerPlayer first = ctx.targets().stream()
                .filter(p -> p.level().dimension() == net.minecraft.world.level.Level.OVERWORLD)
                .findFirst().orElse(null);
        if (first == null) {
            instance.finish();
            return;
        }
        ServerLevel level = PlayerUtil.level(first);
        java.util.Optional<BlockPos> pos = net.telrelin.util.LocationUtil.randomSurface(
                level, first.blockPosition(), 100, 200, ctx.random());
        if (pos.isEmpty()) {
            instance.finish();
            return;
        }

        // The champion is given 4.0 times Balance.playerScale of the target count.
        net.minecraft.world.entity.Mob outlaw = EliteMobEvent.createChampion(level, pos.get(), null,
                4.0 * net.telrelin.balance.Balance.playerScale(ctx.targets().size()),
                OUTLAWS.get(ctx.random().nextInt(OUTLAWS.size())), false);
        if (outlaw == null) {
            instance.finish();
            return;
        }
        outlaw.setCustomName(net.telrelin.util.ChaosText.tr("telrelin.bounty.name",
                outlaw.getType().getDescription()).withStyle(ChatFormatting.RED));

        track(instance, "outlaw", outlaw);
        instance.data().putString("outlaw_id", outlaw.getUUID().toString());
        instance.data().putLong("pos", pos.get().asLong());
        // A negative bounty parameter is clamped to 0, so the killer is never charged chips.
        instance.data().putInt("bounty", Math.max(0, ctx.params().getInt("bounty")));

        // The waypoint is built from the stored pos rather than the local variable, so it always
        // reflects instance data.
        net.telrelin.network.ChaosNetworking.sendToAll(ctx.server(), waypoint(instance));
        ctx.server().getPlayerList().broadcastSystemMessage(
                net.telrelin.util.ChaosText.tr("telrelin.bounty.posted",
                                net.chaoscore.util.Nbt.getInt(instance.data(), "bounty", 100),
                                pos.get().getX(), pos.get().getY(), pos.get().getZ())
                        .withStyle(ChatFormatting.GOLD), false);
    }

    /**
     * The position is centred on the block and lifted by 1. The id combines the instance UUID with
     * "/bounty" and must match the one used for removal in end.
     */
    private static net.telrelin.network.WaypointPayload waypoint(EventInstance instance) {
        BlockPos pos = BlockPos.of(net.chaoscore.util.Nbt.getLong(instance.data(), "pos", 0L));
        return new net.telrelin.network.WaypointPayload(instance.uuid() + "/bounty",
                pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                "telrelin.waypoint.bounty", false);
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Players joining before pos is stored, or after a failed start, get no waypoint.
        if (instance.data().contains("pos")) {
            net.telrelin.network.ChaosNetworking.send(player, waypoint(instance));
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Refreshes happen only when remainingTicks is a multiple of 100; every other tick returns
        // early.
        if (instance.remainingTicks() % 100 != 0) {
            return;
        }
        String id = net.chaoscore.util.Nbt.getString(instance.data(), "outlaw_id", "");
        if (id.isEmpty()) {
            return;
        }
        // Every level is searched because the outlaw may have changed dimension. If it is not
        // found, the waypoint keeps its last position.
        for (ServerLevel level : server.getAllLevels()) {
            net.minecraft.world.entity.Entity outlaw = level.getEntity(java.util.UUID.fromString(id));
            if (outlaw != null) {
                instance.data().putLong("pos", outlaw.blockPosition().asLong());
                net.telrelin.network.ChaosNetworking.sendToAll(server, waypoint(instance));
                return;
            }
        }
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server,
                              LivingEntity victim, DamageSource source) {
        // Only the outlaw's death counts; every other death is ignored.
        if (!victim.getUUID().toString().equals(
                net.chaoscore.util.Nbt.getString(instance.data(), "outlaw_id", ""))) {
            return;
        }
        if (source.getEntity() instanceof ServerPlayer killer) {
            // The bounty read here is the clamped value stored at start.
            V12.chips(killer, net.chaoscore.util.Nbt.getInt(instance.data(), "bounty", 100));
            server.getPlayerList().broadcastSystemMessage(
                    net.telrelin.util.ChaosText.tr("telrelin.bounty.claimed", killer.getDisplayName())
                            .withStyle(ChatFormatting.GOLD), false);
        }
        // The instance finishes on the outlaw's death even when no player gets the credit.
        instance.finish();
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // The removal uses the same id as waypoint, so clients drop the marker however the event
        // ended.
        net.telrelin.network.ChaosNetworking.sendToAll(server,
                net.telrelin.network.WaypointPayload.removal(instance.uuid() + "/bounty"));
        forEachTracked(instance, "outlaw", server, net.minecraft.world.entity.Entity::discard);
    }
}
