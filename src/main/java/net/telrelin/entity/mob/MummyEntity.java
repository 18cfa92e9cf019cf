/*
 * Defines a slow, armoured hostile melee mob: createAttributes gives it high health, armour and
 * partial knockback resistance, and registerGoals sets up a chase-and-strike AI of floating,
 * melee, strolling and looking, with retaliation outranking player hunting. aiStep adds a
 * server-side sand particle trail shown only while it moves, and doHurtTarget afflicts living
 * targets with hunger after each landed hit. Its sounds reuse the husk set at a lowered pitch.
 */
package net.telrelin.entity.mob;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A bandaged undead wanderer that trails sand and afflicts all it strikes. */
public class MummyEntity extends Monster {
    public MummyEntity(EntityType<? extends MummyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance of 0.4 cuts the knockback it receives by 40 percent.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.MOVEMENT_SPEED, 0.2)
            .add(Attributes.ATTACK_DAMAGE, 4.0)
            .add(Attributes.ARMOR, 4.0)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        // Strolling at 0.8 times base speed keeps idle wandering slower than its chase at 1.0.
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Particles are sent from the server only; clients stop here after the inherited update.
        if (!(level() instanceof ServerLevel server)) return;
        // A squared horizontal speed above 0.001 means faster than about 0.032 blocks per tick, so
        // a standing or purely falling mummy leaves no trail; the check runs once every 10 ticks.
        if (tickCount % 10 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SAND.defaultBlockState()),
                getX(), getY() + 1.0, getZ(), 2, 0.25, 0.4, 0.25, 0.0);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Targets that are not living entities cannot carry effects, so they only take the damage.
        if (hit && target instanceof LivingEntity living) {
            // 200 ticks is 10 seconds and amplifier 1 is Hunger II; passing this as the source
            // credits the effect to the mummy.
            living.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 1), this);
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.HUSK_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.HUSK_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.HUSK_DEATH; }

    @Override
    public float getVoicePitch() { return 0.7f; }
}
