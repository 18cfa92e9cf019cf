package net.telrelin.entity.dealliger;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.telrelin.entity.ChaosEntities;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Редкий спавн Dealliger рядом со случайным игроком верхнего мира. Таймер
 * хранится только в памяти и после перезапуска отсчитывается заново.
 */
public final class DealligerSpawner {

    /**
     * This state is shared by all levels and players.
     */
    private static final Random RANDOM = new Random();
    /**
     * -1 means not yet drawn. The first call picks the delay.
     */
    private static int delay = -1;

    private DealligerSpawner() {
    }

    /** Вызывается сервером каждый тик. */
    public static void tick(MinecraftServer server) {
        if (delay < 0) {
            delay = nextDelay();
        }
        // Counts down once per server tick.
        if (--delay > 0) {
            return;
        }

        delay = nextDelay();
        // Half of the expired timers spawn nothing, so the real average gap is about twice the
        // delay.
        if (RANDOM.nextBoolean()) {
            return; // так "иногда", а не гарантированно
        }

        List<ServerPlayer> players = server.overworld().players().stream()
                .filter(p -> !p.isSpectator()).toList();
        if (players.isEmpty()) {
            return;
        }
        spawnNear(players.get(RANDOM.nextInt(players.size())), RANDOM);
    }

    private static int nextDelay() {
        // The delay is 12000..23999 ticks, which is 10 to 20 minutes.
        return 12000 + RANDOM.nextInt(12000);
    }

    /**
     * Ставит Dealliger в случайную точку рядом с игроком. Не спавнит новый, если
     * уже есть в радиусе 64: редкий визит — не рой. Null при любой неудаче.
     */
    public static DealligerEntity spawnNear(ServerPlayer player, Random random) {
        ServerLevel level = (ServerLevel) player.level();
        // This is a box about 129 blocks wide around the player. Any Dealliger inside it blocks a
        // new spawn.
        if (!level.getEntitiesOfClass(DealligerEntity.class,
                new AABB(player.blockPosition()).inflate(64.0)).isEmpty()) {
            return null;
        }

        Optional<BlockPos> spot = SpawnUtil.findSpawnPos(level, player.blockPosition(), 8, 20, random);
        if (spot.isEmpty()) {
            return null;
        }

        DealligerEntity dealliger = ChaosEntities.DEALLIGER.create(level);
        if (dealliger == null) {
            return null;
        }
        BlockPos pos = spot.get();
        // The entity is centred on the block and given a random facing.
        dealliger.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                random.nextFloat() * 360.0f, 0.0f);
        // The stay is set before the entity enters the world, so its own tick finds the tag
        // already there.
        dealliger.stayFor(DealligerEntity.MIN_STAY + random.nextInt(DealligerEntity.MAX_STAY - DealligerEntity.MIN_STAY));
        level.addFreshEntity(dealliger);
        return dealliger;
    }
}
