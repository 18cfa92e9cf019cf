/*
 * start places one shared chest, anchored on the first target that is outside the End, and ends
 * the quest at once if no player or no spot qualifies. The chest position and dimension are stored
 * in the instance data, and the presence of "pos" marks the hunt as still open. tick resolves the
 * stored dimension, draws a beam, and finishes the instance when any player in that level comes
 * within 3 blocks. Join and end keep the waypoint in step for all online players.
 */
package net.telrelin.event.impl.rare;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.ChaosText;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A loot chest is placed some distance from the players and marked with a
 * waypoint and a particle beam. The first player to reach it ends the hunt.
 */
public class TreasureHuntEvent extends RareEvent {
    private static final ResourceKey<LootTable> LOOT = TelreLin.lootTable("event/rare/treasure");

    public TreasureHuntEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.QUEST, Scope.SHARED_LOCATION, Set.of("quest"));
        param("seconds", 300);
        param("min_distance", 150);
        param("max_distance", 400);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // The value is clamped to at least 30 seconds: the default 300 gives 6000 ticks, and 10
        // becomes 600.
        return Math.max(30, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Needs at least one target outside the End.
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() != Level.END);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Players in the End are left out.
        List<ServerPlayer> players = ctx.targets().stream()
            .filter(p -> p.level().dimension() != Level.END).toList();
        if (players.isEmpty()) {
            instance.finish();
            return;
        }
        // The chest's level comes from the first eligible target. Only targets in that same level
        // affect the centre point.
        ServerLevel level = PlayerUtil.level(players.getFirst());
        List<ServerPlayer> here = players.stream().filter(p -> p.level() == level).toList();
        // The averages fall back to 0 and 64 only when no target matches the level.
        double cx = here.stream().mapToDouble(Entity::getX).average().orElse(0);
        double cz = here.stream().mapToDouble(Entity::getZ).average().orElse(0);
        int cy = (int) here.stream().mapToDouble(Entity::getY).average().orElse(64);

        int[] range = ctx.params().getRange("min_distance", "max_distance");
        // A surface spot is picked between min_distance and max_distance from the averaged centre,
        // whose Y is truncated to an int.
        Optional<BlockPos> pos = LocationUtil.randomSurface(level, BlockPos.containing(cx, cy, cz), range[0], range[1], ctx.random());
        if (pos.isEmpty()) {
            // When no surface spot is found, the quest finishes without a chest or a waypoint.
            instance.finish();
            return;
        }

        PlayerUtil.placeLootChest(level, pos.get(), LOOT);
        // The presence of "pos" marks the chest as unclaimed, and both tick and onPlayerJoin check
        // for it.
        instance.data().putLong("pos", pos.get().asLong());
        instance.data().putString("dim", level.dimension().location().toString());
        // Sent to every online player, not only to the targets.
        ChaosNetworking.sendToAll(ctx.server(), waypoint(instance));
        ctx.server().getPlayerList().broadcastSystemMessage(
            ChaosText.tr("telrelin.treasure.location", pos.get().getX(), pos.get().getY(), pos.get().getZ())
                .withStyle(ChatFormatting.AQUA), false);
    }

    private static WaypointPayload waypoint(EventInstance instance) {
        BlockPos pos = BlockPos.of(Nbt.getLong(instance.data(), "pos", 0));
        return new WaypointPayload(instance.uuid() + "/treasure",
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, "telrelin.waypoint.treasure", false);
    }

    /**
     * Resolves the stored dimension string back to a loaded level. It returns null when the string
     * does not parse or the server has no such level.
     */
    private static ServerLevel level(EventInstance instance, MinecraftServer server) {
        ResourceLocation dim =
            ResourceLocation.tryParse(Nbt.getString(instance.data(), "dim", ""));
        return dim == null ? null : server.getLevel(ResourceKey.create(
            Registries.DIMENSION, dim));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        if (instance.data().contains("pos")) {
            ChaosNetworking.send(player, waypoint(instance));
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Checks for a finder on every fifth remaining tick, and draws the beam on every tenth.
        if (!instance.data().contains("pos") || instance.remainingTicks() % 5 != 0) return;
        ServerLevel level = level(instance, server);
        if (level == null) return;
        BlockPos pos = BlockPos.of(Nbt.getLong(instance.data(), "pos", 0));

        // Particle beam above the chest.
        if (instance.remainingTicks() % 10 == 0) {
            // y takes the values 1, 3, …, 29, which gives fifteen particles above the chest.
            for (int y = 1; y < 30; y += 2) {
                level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + y, pos.getZ() + 0.5,
                    1, 0.05, 0.3, 0.05, 0.0);
            }
        }

        // Any living non-spectator in the level can claim the chest, not only the targets.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) continue;
            // A squared distance of 9 means within 3 blocks of the centre of the chest block,
            // measured at the chest's own Y.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 9.0) {
                server.getPlayerList().broadcastSystemMessage(
                    ChaosText.tr("telrelin.treasure.found", player.getDisplayName())
                        .withStyle(ChatFormatting.GOLD), false);
                // "pos" is removed before finishing, so later ticks and joins no longer treat the
                // chest as open.
                instance.data().remove("pos");
                instance.finish();
                return;
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Uses the same id that waypoint builds, so the marker is cleared for everyone online.
        ChaosNetworking.sendToAll(server, WaypointPayload.removal(instance.uuid() + "/treasure"));
    }
}
