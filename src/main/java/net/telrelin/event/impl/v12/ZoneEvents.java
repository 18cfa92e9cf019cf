/*
 * Registers three epic timed events that reshape the terrain around targeted players and undo it
 * when they end. One turns nearby water into lava or air, and two re-skin the ground in a circle
 * and spawn mobs; the end zone also places a loot chest. Each event is built by zone, which
 * attaches an end hook. That hook discards mobs tracked under "zone_mobs" and restores the block
 * snapshots saved in the instance data. Every block change and mob spawn here records into
 * inst.data() or that tracking key, so the end hook can find it.
 */
package net.telrelin.event.impl.v12;

import java.util.List;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Zone events that reshape the terrain around players in the overworld.
 * Changed blocks are saved and restored on end, and spawned mobs are removed.
 */
final class ZoneEvents {

    /**
     * Caps the blocks one lava call may change; the 51x17x51 box it scans holds 44,217 positions,
     * so water-heavy areas stop early.
     */
    private static final int MAX_LAVA = 6000;

    private ZoneEvents() {
    }

    /**
     * Passes seconds for both duration arguments. canRun passes if any single target is in the
     * overworld, so hell_zone and end_zone still check each player's own dimension.
     */
    private static TimedPlayerEvent zone(String id, Polarity polarity, int seconds) {
        TimedPlayerEvent event = new TimedPlayerEvent(id, Tier.EPIC, polarity, seconds, seconds, Set.of("zone")) {
            @Override
            public boolean canRun(EventContext ctx) {
                return ctx.targets().stream().anyMatch(p -> p.level().dimension() == Level.OVERWORLD);
            }
        };
        // Mobs are discarded before blocks are restored, and both lookups read the same instance
        // data the apply steps wrote to.
        event.onEnd((inst, server) -> {
            EpicEvent.forEachTracked(inst, "zone_mobs", server, V12::discard);
            BlockSnapshot.restoreAll(inst.data(), server);
        });
        return EventRegistry.register(event);
    }

    static void register() {
        zone("lava_world", Polarity.NEGATIVE, 60)
                .onApply((inst, player) -> lava(PlayerUtil.level(player), player.blockPosition(), inst));

        zone("hell_zone", Polarity.NEGATIVE, 180).onApply((inst, player) -> {
            if (player.level().dimension() != Level.OVERWORLD) return;
            java.util.Random random = new java.util.Random();
            net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
            // A roll of 0–69 gives netherrack (70%), 70–91 soul sand (22%) and 92–99 magma (8%);
            // soul fire tops about 8 in 100 swapped columns.
            surface(level, player.blockPosition(), 12, inst, random,
                    roll -> roll < 70 ? Blocks.NETHERRACK.defaultBlockState()
                            : roll < 92 ? Blocks.SOUL_SAND.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState(),
                    Blocks.SOUL_FIRE.defaultBlockState(), 8);
            mobs(level, player, inst, random,
                    List.<EntityType<? extends Mob>>of(EntityType.BLAZE, EntityType.BLAZE,
                            EntityType.WITHER_SKELETON, EntityType.WITHER_SKELETON));
        });

        zone("end_zone", Polarity.POSITIVE, 180).onApply((inst, player) -> {
            if (player.level().dimension() != Level.OVERWORLD) return;
            java.util.Random random = new java.util.Random();
            net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
            // A roll below 94 gives end stone and the rest purpur; a chorus flower tops about 3 in
            // 100 swapped columns.
            surface(level, player.blockPosition(), 12, inst, random,
                    roll -> roll < 94 ? Blocks.END_STONE.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState(),
                    Blocks.CHORUS_FLOWER.defaultBlockState(), 3);
            mobs(level, player, inst, random,
                    List.<EntityType<? extends Mob>>of(EntityType.ENDERMAN, EntityType.ENDERMAN, EntityType.SHULKER));
            // The chest is placed only when findSpawnPos yields a position and BuildUtil.canPlace
            // accepts it; otherwise nothing happens.
            SpawnUtil.findSpawnPos(level, player.blockPosition(), 3, 6, random)
                    .filter(pos -> BuildUtil.canPlace(level, pos))
                    .ifPresent(pos -> PlayerUtil.placeLootChest(level, pos,
                            TelreLin.lootTable("event/epic/end_chest")));
        });
    }

    /** Turns water sources around the center into lava and flowing water into air, up to MAX_LAVA blocks. */
    static void lava(net.minecraft.server.level.ServerLevel level, BlockPos center, EventInstance inst) {
        int changed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-25, -8, -25), center.offset(25, 8, 25))) {
            // Checked before each position, so at most MAX_LAVA blocks change even if more water
            // remains.
            if (changed >= MAX_LAVA) return;
            BlockState state = level.getBlockState(pos);
            // The block must be water and its fluid must carry the water tag; other blocks are
            // skipped.
            if (!state.is(Blocks.WATER) || !state.getFluidState().is(FluidTags.WATER)) continue;
            // betweenClosed reuses one mutable position, so a fixed copy is needed before it is
            // stored in the snapshot.
            BlockPos immutable = pos.immutable();
            // The snapshot is saved before setBlock so the original water state is what gets
            // restored.
            BlockSnapshot.save(inst.data(), level, immutable);
            level.setBlock(immutable, state.getFluidState().isSource()
                    ? Blocks.LAVA.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            changed++;
        }
    }

    /**
     * Re-skins the visible ground cap within radius: picks a surface block per
     * the given palette roll and optionally tops it with a decoration.
     */
    static void surface(net.minecraft.server.level.ServerLevel level, BlockPos center, int radius,
                        EventInstance inst, java.util.Random random, Palette palette,
                        BlockState decoration, int decorationChance) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps columns inside the circle: with radius 12, (8, 9) gives 64 + 81 = 145 >
                // 144 and is skipped.
                if (dx * dx + dz * dz > radius * radius) continue;
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                int groundY = LocationUtil.groundY(level, x, z, center.getY()) - 1;
                // Skips columns whose ground lies more than 12 blocks above or below the player,
                // such as cliffs or caves.
                if (Math.abs(groundY - center.getY()) > 12) continue;
                BlockPos ground = new BlockPos(x, groundY, z);
                if (!V12.swappable(level, ground)) continue;
                V12.swap(level, ground, palette.pick(random.nextInt(100)), inst.data());
                // A separate roll from the palette roll, so decoration does not depend on which
                // block was picked.
                if (random.nextInt(100) < decorationChance) {
                    BuildUtil.place(level, ground.above(), decoration, inst.data());
                }
            }
        }
    }

    /**
     * Maps a roll in 0–99 to a surface block; surface draws the roll with random.nextInt(100).
     */
    interface Palette {
        BlockState pick(int roll);
    }

    static void mobs(net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player,
                     EventInstance inst, java.util.Random random, List<EntityType<? extends Mob>> types) {
        for (EntityType<? extends Mob> type : types) {
            Mob mob = SpawnUtil.spawnNear(level, type, player, 5, 11, MobSpawnType.EVENT, random);
            // spawnNear can return null; only mobs that spawned are tracked, so the end hook
            // discards exactly those.
            if (mob != null) EpicEvent.track(inst, "zone_mobs", mob);
        }
    }
}
