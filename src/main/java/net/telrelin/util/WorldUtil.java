package net.telrelin.util;

import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Small world helpers shared by the events: entity searches, private sounds, time of day, friendly spawns. */
public final class WorldUtil {
    /** spawnFriendly has no event context to draw from. */
    private static final Random RANDOM = new Random();

    private WorldUtil() {
    }

    /** Living entities of the type within {@code radius} blocks (a sphere) of {@code center}. */
    public static <T extends Entity> List<T> nearby(ServerLevel level, Vec3 center, double radius, Class<T> type) {
        return level.getEntitiesOfClass(type, new AABB(center, center).inflate(radius),
                e -> e.isAlive() && e.distanceToSqr(center) <= radius * radius);
    }

    /** The horizontal offset {@code distance} blocks behind where the player faces; add it to the player's position. */
    public static Vec3 behind(ServerPlayer player, double distance) {
        return Vec3.directionFromRotation(0, player.getYRot()).scale(-distance);
    }

    /** Plays a sound that only this player hears, at their position plus {@code offset}. */
    public static void playSoundTo(ServerPlayer player, Holder<SoundEvent> sound, Vec3 offset, float volume, float pitch) {
        Vec3 pos = player.position().add(offset);
        player.connection.send(new ClientboundSoundPacket(sound, SoundSource.PLAYERS, pos.x, pos.y, pos.z,
                volume, pitch, player.getRandom().nextLong()));
    }

    public static void playSoundTo(ServerPlayer player, SoundEvent sound, Vec3 offset, float volume, float pitch) {
        playSoundTo(player, Holder.direct(sound), offset, volume, pitch);
    }

    /** Enchantments are data-driven, so the holder comes from the server's registries. */
    public static Holder<Enchantment> enchantment(MinecraftServer server, ResourceKey<Enchantment> key) {
        return server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
    }

    /**
     * Visits every block within {@code radius} horizontally and {@code height} up and down of
     * {@code center}. The action returns true to stop the scan early.
     */
    public static void forEachBlock(ServerLevel level, BlockPos center, int radius, int height,
                                    BiPredicate<BlockPos, BlockState> action) {
        for (int dy = -height; dy <= height; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (action.test(pos, level.getBlockState(pos))) {
                        return;
                    }
                }
            }
        }
    }

    /** Any block whose id ends in "_ore", vanilla or modded (the chip ores included). */
    public static boolean isOre(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore");
    }

    /** Sets the clock to nightfall of the current day. */
    public static void setNight(ServerLevel level) {
        level.setDayTime(level.getDayTime() - level.getDayTime() % 24000 + 13000);
    }

    /** Sets the clock to the next sunrise. */
    public static void setMorning(ServerLevel level) {
        level.setDayTime(level.getDayTime() - level.getDayTime() % 24000 + 24000);
    }

    /**
     * Spawns a non-hostile mob a few blocks from the player, runs {@code setup} on it before it is
     * added, and returns it; null when the type cannot be created.
     */
    public static <T extends Mob> T spawnFriendly(ServerPlayer near, EntityType<T> type, Consumer<T> setup) {
        ServerLevel level = PlayerUtil.level(near);
        T mob = type.create(level);
        if (mob == null) {
            return null;
        }
        BlockPos pos = SpawnUtil.findSpawnPos(level, near.blockPosition(), 2, 4, RANDOM).orElse(near.blockPosition());
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, RANDOM.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        setup.accept(mob);
        level.addFreshEntity(mob);
        return mob;
    }
}
