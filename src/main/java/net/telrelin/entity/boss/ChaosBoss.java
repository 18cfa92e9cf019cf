package net.telrelin.entity.boss;

import java.util.List;

import net.telrelin.arena.ArenaManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Base of the chaos bosses. Health decides the phase: 1 above two thirds, 2 above one third,
 * 3 below; phases only go up, and each new one calls onPhaseChange once. While it has a target,
 * useAbility runs whenever the cooldown it returned last time has run out. Players within 48
 * blocks see the boss bar. Phase and cast ticks are synced for the renderer.
 */
public abstract class ChaosBoss extends Monster {
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(ChaosBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CAST = SynchedEntityData.defineId(ChaosBoss.class, EntityDataSerializers.INT);

    private final ServerBossEvent bossEvent;
    /** Set on the first server tick to where the boss stands; null until then. */
    private BlockPos home;
    /** The first ability comes 2 seconds after spawning. */
    private int cooldown = 40;

    protected ChaosBoss(EntityType<? extends ChaosBoss> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        bossEvent = new ServerBossEvent(getDisplayName(), color, BossEvent.BossBarOverlay.NOTCHED_10);
        xpReward = 100;
    }

    protected static AttributeSupplier.Builder bossAttributes(double health, double damage, double speed, double armor) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.ATTACK_DAMAGE, damage)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ARMOR, armor)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        builder.define(CAST, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) return;
        if (home == null) home = blockPosition();
        if (castTicks() > 0) entityData.set(CAST, castTicks() - 1);

        float health = getHealth() / getMaxHealth();
        bossEvent.setProgress(Math.max(0f, health));
        int phase = health > 2f / 3f ? 1 : health > 1f / 3f ? 2 : 3;
        if (phase > phase()) {
            entityData.set(PHASE, phase);
            onPhaseChange(level, phase);
        }
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level() == level && player.distanceToSqr(this) < 48.0 * 48.0) bossEvent.addPlayer(player);
            else bossEvent.removePlayer(player);
        }

        LivingEntity target = getTarget();
        if (cooldown > 0) cooldown--;
        else if (target != null && target.isAlive() && target.level() == level) cooldown = useAbility(level, target, phase());
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        bossEvent.removeAllPlayers();
    }

    /** Bosses stay until killed or removed by their event. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    /** Ticks left of the current cast pose; 0 when not casting. */
    public int castTicks() {
        return entityData.get(CAST);
    }

    protected void cast(int ticks) {
        entityData.set(CAST, ticks);
    }

    protected BlockPos home() {
        return home != null ? home : blockPosition();
    }

    protected ServerBossEvent bossEvent() {
        return bossEvent;
    }

    /** Living survival players within the radius. */
    protected List<ServerPlayer> nearbyPlayers(ServerLevel level, int radius) {
        return level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(radius),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator() && p.distanceToSqr(this) <= radius * radius);
    }

    /**
     * Spawns a minion on the boss's target. It shares the boss's arena session, so it is cleared
     * with the arena. Nothing spawns if the type is not a mob.
     */
    protected void summon(ServerLevel level, EntityType<?> type, BlockPos pos) {
        if (!(type.create(level) instanceof Mob mob)) return;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.MOB_SUMMONED, null);
        mob.setTarget(getTarget());
        ArenaManager.claimLike(this, mob);
        level.addFreshEntity(mob);
    }

    protected abstract void onPhaseChange(ServerLevel level, int phase);

    /** Returns the ticks until the next ability. */
    protected abstract int useAbility(ServerLevel level, LivingEntity target, int phase);
}
