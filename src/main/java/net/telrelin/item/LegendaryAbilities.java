package net.telrelin.item;

import net.telrelin.arena.ArenaManager;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Abilities of the legendaries: the thunder blade calls lightning, the excavator digs 3x3, the
 * cloud boots jump again in mid-air. The blast bow's arrows explode on their own (BlastBowItem).
 */
public final class LegendaryAbilities {
    private LegendaryAbilities() {}

    /**
     * The excavator also breaks the eight blocks around the broken one, in the plane facing the
     * player: flat when looking steeply up or down, upright otherwise. Sneaking digs one block;
     * arenas, unbreakable blocks, fluids and blocks with block entities are left alone.
     */
    public static void afterBlockBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!player.getMainHandItem().is(ChaosItems.EXCAVATOR) || player.isShiftKeyDown()) return;
        ServerLevel level = PlayerUtil.level(player);
        if (ArenaManager.isArena(level)) return;
        Direction.Axis axis = Math.abs(player.getXRot()) > 45 ? Direction.Axis.Y : player.getDirection().getAxis();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                BlockPos at = switch (axis) {
                    case X -> pos.offset(0, a, b);
                    case Y -> pos.offset(a, 0, b);
                    case Z -> pos.offset(a, b, 0);
                };
                BlockState other = level.getBlockState(at);
                if (at.equals(pos) || other.isAir() || other.hasBlockEntity() || !other.getFluidState().isEmpty()
                        || other.getDestroySpeed(level, at) < 0) continue;
                level.destroyBlock(at, !player.isCreative());
            }
        }
    }

    /** A melee hit with the thunder blade calls lightning down on the victim one time in four. */
    public static void afterDamage(LivingEntity victim, DamageSource source, float amount) {
        if (!(source.getDirectEntity() instanceof ServerPlayer player) || player == victim || amount <= 0
                || !player.getMainHandItem().is(ChaosItems.THUNDER_BLADE) || player.getRandom().nextInt(4) != 0) return;
        strike(victim, player);
    }

    /** Lightning on the target, caused by the player; the chaos staff strikes this way too. */
    static void strike(Entity target, ServerPlayer cause) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(target.level());
        if (bolt == null) return;
        bolt.moveTo(target.getX(), target.getY(), target.getZ(), 0f, 0f);
        bolt.setCause(cause);
        target.level().addFreshEntity(bolt);
    }

    /**
     * The client jumped again in mid-air. It does so only with the cloud boots on or the
     * double_jump event running, which is checked again here; the fall then counts from the
     * second jump.
     */
    public static void onDoubleJump(ServerPlayer player) {
        if (!player.getItemBySlot(EquipmentSlot.FEET).is(ChaosItems.CLOUD_BOOTS) && !PlayerFlags.has(player, "double_jump")) return;
        player.resetFallDistance();
        ServerLevel level = PlayerUtil.level(player);
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 12, 0.3, 0.05, 0.3, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.6f, 1.4f);
    }
}
