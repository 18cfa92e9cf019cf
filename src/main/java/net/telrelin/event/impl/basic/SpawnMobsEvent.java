/*
 * An instant negative per-player event. On start it rolls one mob count shared by all targets,
 * then for each living target tries that many spawns at positions found by SpawnUtil within the
 * configured distance band. Each attempt draws its type from a pool: the constructor's list, or,
 * when localized, a fixed Nether or End list chosen by dimension, with zombies and skeletons
 * swapped for biome variants at the chosen spot. The builder setters change the one shared event
 * object and return it, so their settings apply to every later run.
 */
package net.telrelin.event.impl.basic;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;

import net.telrelin.TelreLin;
import net.telrelin.balance.Balance;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/** Spawns mobs near each player with a configurable count and distance; when localized, the pool depends on the dimension and biome variants are used. */
public class SpawnMobsEvent extends ChaosEvent {
    /**
     * Fixed pools for the Nether and End, used only when localized; there the constructor's list
     * is ignored.
     */
    private static final List<EntityType<? extends Mob>> NETHER = mobs(
            EntityType.ZOMBIFIED_PIGLIN, EntityType.WITHER_SKELETON, EntityType.BLAZE, EntityType.MAGMA_CUBE);
    private static final List<EntityType<? extends Mob>> END = mobs(
            EntityType.ENDERMAN, EntityType.ENDERMITE);

    private final List<EntityType<? extends Mob>> overworld;
    /**
     * Defaults to true, so dimension pools and biome variants apply unless localized(false) is
     * called.
     */
    private boolean localized = true;
    /**
     * Zero, the default, keeps spawns on the found position; any positive value lifts them.
     */
    private int airborne;
    /**
     * Null until customize is called, in which case spawned mobs are left as they are.
     */
    private BiConsumer<Mob, Random> customizer;

    public SpawnMobsEvent(String name, List<EntityType<? extends Mob>> overworld, int minCount, int maxCount) {
        this(name, Tier.BASIC, overworld, minCount, maxCount);
    }

    public SpawnMobsEvent(String name, Tier tier, List<EntityType<? extends Mob>> overworld, int minCount, int maxCount) {
        super(TelreLin.id(name), tier, Polarity.NEGATIVE, EventType.INSTANT, Scope.PER_PLAYER, Set.of());
        this.overworld = overworld;
        param("min_count", minCount);
        param("max_count", maxCount);
        // The default distance band is 6 to 14 blocks; like the count, it is read back through
        // params at start.
        param("min_distance", 6);
        param("max_distance", 14);
    }

    /** When true (default), the Nether and End use their own mob pools and biome variants apply; when false, the given list is used everywhere. */
    public SpawnMobsEvent localized(boolean localized) {
        this.localized = localized;
        return this;
    }

    /** Spawn in mid-air: a spot on the ground lifted this far. */
    public SpawnMobsEvent airborne(int heightAboveGround) {
        this.airborne = heightAboveGround;
        return this;
    }

    /** Per-mob tweak after spawn. */
    public SpawnMobsEvent customize(BiConsumer<Mob, Random> customizer) {
        this.customizer = customizer;
        return this;
    }

    @SafeVarargs
    public static List<EntityType<? extends Mob>> mobs(EntityType<? extends Mob>... types) {
        // List.of gives an unmodifiable list and rejects null elements.
        return List.of(types);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int[] countRange = ctx.params().getRange("min_count", "max_count");
        int[] distanceRange = ctx.params().getRange("min_distance", "max_distance");
        // The count is rolled once before the player loop, so every target gets the same number of
        // attempts. For example min 2 and max 5 gives a raw roll of 2 to 5, which then goes
        // through Balance.mobCount.
        int count = Balance.mobCount(countRange[0] + ctx.random().nextInt(countRange[1] - countRange[0] + 1));

        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(player);
            List<EntityType<? extends Mob>> pool = localized ? poolFor(level) : overworld;
            for (int i = 0; i < count; i++) {
                // An empty pool makes nextInt(0) throw, so the list given to the constructor must
                // be non-empty.
                EntityType<? extends Mob> type = pool.get(ctx.random().nextInt(pool.size()));
                Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(),
                        distanceRange[0], distanceRange[1], ctx.random());
                // A failed position search skips only that one attempt, with no retry, so fewer
                // mobs than the count may appear.
                if (pos.isEmpty()) continue;
                // For example airborne 3 lifts each spawn 3 to 5 blocks above the found spot.
                BlockPos airPos = airborne > 0
                        // Up to two extra blocks of random height per spawn.
                        ? pos.get().above(airborne + ctx.random().nextInt(3))
                        : pos.get();
                // The biome variant is decided at the lifted position and only when localized;
                // otherwise the drawn type is used as is.
                Mob mob = SpawnUtil.spawnHostile(level, localized ? variant(level, airPos, type) : type, airPos,
                        player, MobSpawnType.EVENT, ctx.random());
                // Null means no mob was spawned; the customizer runs only for a real mob and
                // receives the context's random.
                if (mob != null && customizer != null) customizer.accept(mob, ctx.random());
            }
        }
    }

    /**
     * Any dimension other than the Nether and End, including added ones, falls back to the
     * constructor's list.
     */
    private List<EntityType<? extends Mob>> poolFor(ServerLevel level) {
        if (level.dimension() == Level.NETHER) return NETHER;
        if (level.dimension() == Level.END) return END;
        return overworld;
    }

    /** Biome variants: husk in deserts and badlands, stray in snowy biomes. */
    private static EntityType<? extends Mob> variant(ServerLevel level, BlockPos pos, EntityType<? extends Mob> type) {
        Holder<Biome> biome = level.getBiome(pos);
        // Only an exact zombie type is swapped; every other type passes through unchanged.
        if (type == EntityType.ZOMBIE && (biome.is(Biomes.DESERT) || biome.is(Biomes.BADLANDS))) {
            return EntityType.HUSK;
        }
        // Only these five snowy biome keys turn a skeleton into a stray; other cold biomes keep
        // the skeleton.
        if (type == EntityType.SKELETON && (biome.is(Biomes.SNOWY_PLAINS) || biome.is(Biomes.ICE_SPIKES)
                || biome.is(Biomes.SNOWY_TAIGA) || biome.is(Biomes.FROZEN_PEAKS) || biome.is(Biomes.SNOWY_SLOPES))) {
            return EntityType.STRAY;
        }
        return type;
    }
}
