/*
 * Defines a heavily armored melee monster that uses stock goals to chase and hit players and
 * whatever last hurt it. Its defense lives in hurt: a hit whose direct source lies inside the
 * frontal cone computed by facing is deflected three times in four, playing a clang, shoving a
 * living attacker back and cancelling the damage.
 */
package net.telrelin.entity.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Obrněný rytíř na blízko. Útoky zepředu často odrazí a útočníka odhodí.
 */
public class SkyKnightEntity extends Monster {

    public SkyKnightEntity(EntityType<? extends SkyKnightEntity> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // true keeps it chasing a target it has lost sight of; 1.1 is the speed multiplier while
        // attacking.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires line of sight before a player is picked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Zda útočník stojí před rytířem (v předním kuželu jeho pohledu, vodorovně).
     * Útočník téměř ve stejném místě se počítá jako zepředu.
     */
    public boolean facing(Entity attacker) {
        Vec3 to = attacker.position().subtract(position());
        // Within 0.1 blocks horizontally the direction is unreliable, so such an attacker counts
        // as in front.
        if (to.horizontalDistanceSqr() < 0.01) {
            return true;
        }
        Vec3 look = Vec3.directionFromRotation(0.0F, getYRot());
        // Only the look vector is flattened; to keeps its height, so a high attacker scores lower.
        // 0.64 is roughly a 50-degree half-cone: 2 blocks ahead at equal height gives 1.0, 2 ahead
        // and 2 up gives 0.71 (front), 1 ahead and 2 up gives 0.45 (not front).
        return to.normalize().dot(new Vec3(look.x, 0.0, look.z).normalize()) > 0.64;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!(level() instanceof ServerLevel level)) {
            return super.hurt(source, amount);
        }
        // Útok zepředu s pravděpodobností 75 % odrazí, pokud neobchází štít ani nezranitelnost.
        Entity attacker = source.getDirectEntity();
        // For ranged hits the direct entity is the projectile, so the cone check uses the
        // projectile's position; the random roll is made only after facing passes.
        if (attacker != null
                && !source.is(DamageTypeTags.BYPASSES_SHIELD)
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && facing(attacker) && random.nextFloat() < 0.75f) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                    SoundSource.HOSTILE, 0.6F, 1.6F + random.nextFloat() * 0.2F);
            if (attacker instanceof LivingEntity living) {
                // The offset points from attacker to knight, which knockback turns into a push
                // away from the knight; projectiles are not pushed.
                living.knockback(0.4, getX() - living.getX(), getZ() - living.getZ());
            }
            // false reports that no damage was applied.
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VINDICATOR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VINDICATOR_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 0.25F, 1.4F);
    }
}
