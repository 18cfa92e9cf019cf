package net.telrelin.world;

import java.util.List;
import java.util.Random;

import net.telrelin.entity.ChaosEntities;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Natural spawns of the six types that ChaosEntities.spawnPlacements gives rules. Every 200 ticks
 * each overworld player gets one try: a random type at a random spot 24 to 48 blocks away, from
 * the bottom of the world up to the surface. It spawns only where its placement rule passes and
 * while fewer than four of its type are within 48 blocks.
 */
public final class ChaosSpawns {
    private static final Random RANDOM = new Random();

    private ChaosSpawns() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> tick(event.getServer()));
    }

    private static void tick(MinecraftServer server) {
        if (server.getTickCount() % 200 != 0) return;
        ServerLevel level = server.overworld();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) trySpawn(level, player);
        }
    }

    private static void trySpawn(ServerLevel level, ServerPlayer player) {
        List<EntityType<? extends Mob>> types = List.of(ChaosEntities.GOBLIN, ChaosEntities.GOLDEN_CHICKEN,
                ChaosEntities.SKY_PIRATE, ChaosEntities.BUTTERFLY, ChaosEntities.MALLARD, ChaosEntities.CHAOSLING);
        EntityType<? extends Mob> type = types.get(RANDOM.nextInt(types.size()));
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double dist = 24 + RANDOM.nextDouble() * 24;
        int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
        int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
        int bottom = level.getMinBuildHeight();
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, bottom + RANDOM.nextInt(Math.max(1, top - bottom + 1)), z);
        if (!level.isLoaded(pos) || !SpawnUtil.isFree(level, pos)) return;
        // From open air it drops to the floor below.
        while (pos.getY() > bottom && !SpawnUtil.isGround(level, pos.below())) pos = pos.below();
        if (!SpawnUtil.isFree(level, pos.above())
                || !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom())
                || level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(48), m -> m.getType() == type).size() >= 4) return;
        Mob mob = type.create(level);
        if (mob == null) return;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, RANDOM.nextFloat() * 360f, 0f);
        if (!level.noCollision(mob)) return;
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        level.addFreshEntity(mob);
    }
}
