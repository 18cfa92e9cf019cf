package net.telrelin.util;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds positions and spawns mobs safely around the player. Hostiles are spawned with
 * their target set to the victim. The shared {@link #EVENT_MOB_TAG} marks event mobs.
 */
public final class SpawnUtil {
    /** Entity tag marking mobs spawned by chaos-mod events. */
    public static final String EVENT_MOB_TAG = "telrelin_event_mob";

    private SpawnUtil() {
    }

    /** A nearby position whose feet and head blocks are free and whose ground is solid. */
    public static Optional<BlockPos> findSpawnPos(ServerLevel level, BlockPos around, int minDist, int maxDist, Random random) {
        // Tries 24 random columns. Each is scanned from 6 above (capped at the build limit) to 8
        // below, so the highest valid spot in a column wins.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // If maxDist is below minDist the range collapses to exactly minDist. With min 8 and
            // max 16, dist falls in [8, 16).
            double dist = minDist + random.nextDouble() * Math.max(0, maxDist - minDist);
            int x = around.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = around.getZ() + (int) Math.round(Math.sin(angle) * dist);
            for (int y = Math.min(around.getY() + 6, level.getMaxBuildHeight() - 1); y >= around.getY() - 8; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.isLoaded(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                    // The loaded check and the border check both depend only on the column, so the
                    // rest of the column is skipped.
                    break;
                }
                // This only proves a two-block-tall gap. Larger mobs are rejected later by the
                // noCollision check.
                if (isGround(level, pos.below()) && isFree(level, pos) && isFree(level, pos.above())) {
                    return Optional.of(pos);
                }
            }
        }
        return Optional.empty();
    }

    /** Spawns a hostile targeting the player. Null if nothing could spawn here. */
    public static Mob spawnHostile(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos, ServerPlayer target, MobSpawnType reason, Random random) {
        Entity entity = type.create(level);
        if (!(entity instanceof Mob mob)) {
            return null;
        }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360f, 0f);
        // This tests the mob's real bounding box at the centred position. A mob that does not fit
        // is never added to the level.
        if (!level.noCollision(mob)) {
            return null;
        }
        // Spawn setup runs before tagging, targeting and adding, so equipment and difficulty are
        // settled first.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        mob.addTag(EVENT_MOB_TAG);
        if (target != null) {
            mob.setTarget(target);
            // Recording the player as attacker also steers AI that picks targets by retaliation.
            mob.setLastHurtByMob(target);
        }
        level.addFreshEntity(mob);
        return mob;
    }

    /** Picks a position near the player and spawns a targeting hostile there. */
    public static Mob spawnNear(ServerLevel level, EntityType<? extends Mob> type, ServerPlayer target, int minDist, int maxDist, MobSpawnType reason, Random random) {
        // At most 5 searches of 24 columns each, so up to 120 columns are tried before giving up
        // with null.
        for (int attempt = 0; attempt < 5; attempt++) {
            Optional<BlockPos> pos = findSpawnPos(level, target.blockPosition(), minDist, maxDist, random);
            if (pos.isPresent()) {
                Mob mob = spawnHostile(level, type, pos.get(), target, reason, random);
                if (mob != null) {
                    return mob;
                }
            }
        }
        return null;
    }

    /**
     * Spawns a rider on the mount that shares the mount's target; with {@code baby} the
     * rider is made a baby.
     */
    public static Mob rider(Mob mount, EntityType<? extends Mob> type, boolean baby) {
        Mob rider = type.create(mount.level());
        // Null when the type cannot be created or the mount is not in a server level.
        if (rider == null || !(mount.level() instanceof ServerLevel level)) {
            return null;
        }
        rider.moveTo(mount.getX(), mount.getY(), mount.getZ(), mount.getYRot(), 0f);
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(mount.blockPosition()), MobSpawnType.JOCKEY, null);
        if (baby) {
            rider.setBaby(true);
        }
        // Copies the mount's target at this moment, which may be null.
        rider.setTarget(mount.getTarget());
        level.addFreshEntity(rider);
        // The rider is added to the level before it mounts.
        rider.startRiding(mount);
        return rider;
    }

    /** Keeps piglins from turning into zombified piglins. */
    public static void noZombification(Mob mob) {
        if (mob instanceof AbstractPiglin piglin) {
            piglin.setImmuneToZombification(true);
        }
    }

    public static boolean isGround(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    /** Free spot: no collision for mobs and not submerged in fluid. */
    public static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // An empty collision shape admits air and open plants. The fluid check also rejects
        // waterlogged blocks.
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }
}
