/*
 * When the event starts, each living target gets its own chest, firework and waypoint. The chest
 * position and dimension are recorded in the instance data under DROPS, keyed by the player's UUID
 * string. onPlayerJoin reads that record to send the waypoint again, and tick reads it to draw a
 * beam for online owners who are in the recorded dimension. end clears the waypoint for everyone,
 * using an id that every player of the instance shares.
 */
package net.telrelin.event.impl.rare;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A loot chest is placed near each player, announced by a firework and marked
 * with a waypoint and a particle beam until the event ends.
 */
public class SupplyDropEvent extends RareEvent {
    private static final ResourceKey<LootTable> LOOT = TelreLin.lootTable("event/rare/supply_drop");
    /**
     * Instance-data key for a compound that maps player UUID strings to records holding "pos" (a
     * packed block position) and "dim" (a dimension id string).
     */
    private static final String DROPS = "drops";

    public SupplyDropEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("supply"));
        param("seconds", 90);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // The value is clamped to at least 10 seconds, then converted to ticks: 90 gives 1800
        // ticks, and 3 becomes 200.
        return Math.max(10, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Built locally and stored once after the loop. A player skipped for being dead or for
        // having no spot gets no entry, so join and tick find nothing for them.
        CompoundTag drops = new CompoundTag();
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(player);
            // The search result is passed through StructureSpacing.place along with the event
            // length plus 20 ticks, and the position it returns is the one used for the chest, the
            // record and the waypoint.
            Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 8, 20, ctx.random())
                .map(p -> StructureSpacing.place(level, p, 1, instance.totalTicks() + 20));
            // With no usable spot, the player gets no chest, no waypoint and no record.
            if (pos.isEmpty()) continue;

            PlayerUtil.placeLootChest(level, pos.get(), LOOT);
            level.addFreshEntity(new FireworkRocketEntity(level,
                pos.get().getX() + 0.5, pos.get().getY() + 1, pos.get().getZ() + 0.5,
                new ItemStack(Items.FIREWORK_ROCKET)));

            CompoundTag drop = new CompoundTag();
            // Packed with asLong and unpacked with BlockPos.of in onPlayerJoin and tick.
            drop.putLong("pos", pos.get().asLong());
            // Stored as a string so tick can compare it with the dimension the owner is in now.
            drop.putString("dim", level.dimension().location().toString());
            drops.put(player.getUUID().toString(), drop);
            sendWaypoint(instance, player, pos.get());
        }
        instance.data().put(DROPS, drops);
    }

    /**
     * The id depends only on the instance, so one removal message in end clears the waypoint for
     * every player.
     */
    private static String waypointId(EventInstance instance) {
        return instance.uuid() + "/supply";
    }

    private static void sendWaypoint(EventInstance instance, ServerPlayer player, BlockPos pos) {
        ChaosNetworking.send(player, new WaypointPayload(waypointId(instance),
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
            "telrelin.waypoint.supply_drop", false));
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Looks up only the joining player's own record. The contains check means a player without
        // a drop gets no waypoint.
        CompoundTag drop = Nbt.compound(Nbt.compound(instance.data(), DROPS), player.getUUID().toString());
        if (drop.contains("pos")) {
            sendWaypoint(instance, player, BlockPos.of(Nbt.getLong(drop, "pos", 0)));
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Runs on every tenth remaining tick rather than every tick.
        if (instance.remainingTicks() % 10 != 0) return;
        CompoundTag drops = Nbt.compound(instance.data(), DROPS);
        for (String key : drops.getAllKeys()) {
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(key));
            CompoundTag drop = Nbt.compound(drops, key);
            // Offline owners and owners in another dimension are skipped, because the beam is sent
            // into the owner's current level.
            if (player == null || !player.level().dimension().location().toString().equals(Nbt.getString(drop, "dim", ""))) continue;
            BlockPos pos = BlockPos.of(Nbt.getLong(drop, "pos", 0));
            ServerLevel level = PlayerUtil.level(player);
            // y takes the values 1, 3, …, 19, which gives ten particles stacked above the chest.
            for (int y = 1; y < 20; y += 2) {
                level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + y, pos.getZ() + 0.5, 1, 0.05, 0.3, 0.05, 0.0);
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Sent to all online players, including players who never got this waypoint.
        ChaosNetworking.sendToAll(server, WaypointPayload.removal(waypointId(instance)));
    }
}
