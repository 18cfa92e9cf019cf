/*
 * Runs a burrowing monster through a two-state cycle kept in buried and timer. While buried it is
 * invisible, refuses most damage, ignores physics and tracks its target three blocks under the
 * terrain. Once the timer is spent near the target, emerge brings it to the surface and strikes
 * everything close by, and after OUT_TICKS submerge sinks it again. All movement happens in aiStep
 * on the server by setting the position directly; the two goals only choose the target.
 */
package net.telrelin.entity.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Písečný červ. Zahrabaný a neviditelný pluje pod povrchem k cíli, u něj se
 * vynoří, zasáhne a vyhodí vše živé kolem a po chvíli se zase zavrtá.
 *
 * <p>Nemá fyziku ani gravitaci; pozici si nastavuje sám podle výšky terénu.
 * Zahrabaný je nezranitelný, kromě poškození obcházejícího nezranitelnost.
 */
public class SandwormEntity extends Monster {

    /** Doba ukrytí pod zemí v tickách. */
    private static final int BURIED_TICKS = 140;
    /** Doba na povrchu v tickách. */
    private static final int OUT_TICKS = 70;

    /**
     * Counts down once per server tick in aiStep and may go negative while buried; emerge and
     * submerge reset it to OUT_TICKS and BURIED_TICKS.
     */
    private int timer = BURIED_TICKS;
    private boolean buried = true;

    public SandwormEntity(EntityType<? extends SandwormEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity it neither collides nor falls, so aiStep alone decides
        // its position each tick.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 30;
        this.setInvisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Only target goals are registered, because aiStep moves the entity itself; false lets it
        // pick a player without line of sight, which matters while it is underground.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public boolean isBuried() {
        return buried;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        // Clearing velocity each tick stops motion from hits or pushes from adding to the position
        // that is set directly below.
        setDeltaMovement(Vec3.ZERO);
        LivingEntity target = getTarget();
        timer--;

        if (buried) {
            if (target != null && target.level() == level) {
                Vec3 to = target.position().subtract(position());
                double dist = Math.sqrt(to.x * to.x + to.z * to.z);
                // Capping the step at the remaining horizontal distance prevents overshoot: a
                // target 10 blocks east moves it 0.22 east this tick, one 0.1 away moves it
                // exactly 0.1, and below 0.01 it stays put instead of dividing by a near-zero
                // distance.
                double speed = Math.min(dist, 0.22);
                double nx = getX() + (dist > 0.01 ? to.x / dist * speed : 0);
                double nz = getZ() + (dist > 0.01 ? to.z / dist * speed : 0);
                int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(nx), (int) Math.floor(nz));
                // Stays three blocks below the highest motion-blocking, non-leaf block of the new
                // column, so it follows the terrain.
                setPos(nx, surface - 3, nz);

                // Pod zemí je vidět, kudy pluje: částice bloku na povrchu nad ní.
                if (tickCount % 3 == 0) {
                    // surface is the first free Y above the top block, so surface - 1 is that
                    // block, whose texture the particles use; air there shows nothing.
                    BlockPos under = BlockPos.containing(nx, surface - 1, nz);
                    BlockState state = level.getBlockState(under);
                    if (!state.isAir()) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                nx, surface + 0.1, nz, 6, 0.5, 0.1, 0.5, 0.05);
                    }
                }
                if (tickCount % 30 == 0) {
                    level.playSound(null, nx, surface, nz, SoundEvents.SAND_BREAK,
                            SoundSource.HOSTILE, 1.0F, 0.5F);
                }
                // Needs both the expired timer and the target within 3 blocks horizontally;
                // otherwise it keeps chasing while the timer goes negative.
                if (timer <= 0 && dist < 3.0) {
                    emerge(level);
                }
            }
            // Checked with or without a target: starting from 140, the timer reaches -101 on the
            // 241st buried tick, the longest it stays down.
            if (timer < -100) {
                // Bez cíle v dosahu se po čase vynoří i tak, nezůstane pod zemí věčně.
                emerge(level);
            }
        } else {
            if (target != null) {
                getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
            if (timer <= 0) {
                submerge(level);
            }
        }
    }

    private void emerge(ServerLevel level) {
        buried = false;
        timer = OUT_TICKS;
        setInvisible(false);
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                getBlockX(), getBlockZ());
        setPos(getX(), surface, getZ());
        BlockState state = level.getBlockState(BlockPos.containing(getX(), surface - 1, getZ()));
        if (!state.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    getX(), surface + 0.5, getZ(), 60, 1.0, 0.8, 1.0, 0.2);
        }
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
                SoundSource.HOSTILE, 1.5F, 0.6F);
        // Při vynoření zasáhne vše živé kolem (kromě jiných červů) a zasažené vyhodí vzhůru.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(2.5, 1.0, 2.5),
                e -> e != this && !(e instanceof SandwormEntity))) {
            // Uses its own melee hit on each entity in the enlarged box; only entities that hit
            // actually damaged are thrown upward by 0.7.
            if (doHurtTarget(e)) {
                e.setDeltaMovement(e.getDeltaMovement().add(0, 0.7, 0));
            }
        }
    }

    private void submerge(ServerLevel level) {
        buried = true;
        timer = BURIED_TICKS;
        setInvisible(true);
        // Drops three blocks from its current height, not from the terrain; the next buried tick
        // with a target sets it back to surface - 3.
        setPos(getX(), getY() - 3.0, getZ());
        level.playSound(null, getX(), getY() + 3.0, getZ(), SoundEvents.SAND_PLACE,
                SoundSource.HOSTILE, 1.5F, 0.5F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!(level() instanceof ServerLevel)) {
            return super.hurt(source, amount);
        }
        // Zahrabanou zraní jen poškození, které obchází nezranitelnost.
        if (buried && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }
}
