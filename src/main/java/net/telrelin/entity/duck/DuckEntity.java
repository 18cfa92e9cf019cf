/*
 * Defines the knife duck mob. Its constructor equips a knife in the main hand, createAttributes
 * sets its stats, and its goals make it chase and strike players. On death it adds one raw duck to
 * the normal drops, and it uses the chicken sound at a lower pitch.
 */
package net.telrelin.entity.duck;

import net.telrelin.item.ChaosItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The knife duck: a small hostile duck that comes at players with a knife and drops a raw duck. */
public class DuckEntity extends Monster {
    public DuckEntity(EntityType<? extends DuckEntity> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ChaosItems.KNIFE));
    }

    /** The safe fall distance lets event ducks drop from 12 blocks unharmed. */
    public static AttributeSupplier.Builder createAttributes() {
        // Eight health is four hearts; movement speed is 0.3 and attack damage is 3.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 16.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The speed factor 1.2 makes it charge faster than it strolls, which uses a factor of 1.0.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // Retaliation at priority 1 outranks seeking the nearest player. The true flag means the
        // player search needs line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Added after the normal custom loot, whatever recentlyHit is, as one raw duck at the spot
        // where the duck died.
        level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(ChaosItems.RAW_DUCK)));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CHICKEN_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // A pitch below 1, so the chicken sound plays deeper.
        return 0.7f;
    }
}
