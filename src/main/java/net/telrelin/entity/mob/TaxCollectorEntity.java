/*
 * Defines a harmless, armoured mob that trails the nearest player. Its goal list holds only
 * floating and looking, and customServerAiStep does the following by hand every tenth tick. Its
 * sounds reuse the villager's.
 */
package net.telrelin.entity.mob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Never fights; follows the nearest player around until its event ends or someone kills it. */
public class TaxCollectorEntity extends PathfinderMob {
    public TaxCollectorEntity(EntityType<? extends TaxCollectorEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // There are no attack or target goals, so it never hurts anyone.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0f));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Re-paths every 10 ticks; within 3 blocks (9 squared) it stops and waits.
        if (!(level() instanceof ServerLevel level) || tickCount % 10 != 0) return;
        // Only players within 24 blocks are considered, less than the 32-block follow range. With
        // no player nearby, no new path is set and the current one carries on.
        Player player = level.getNearestPlayer(this, 24.0);
        // Inside 3 blocks no new path is set, so it stops once the current one ends. For example,
        // a player 2.5 blocks away gives 6.25, which is not over 9.
        if (player != null && distanceToSqr(player) > 9.0) getNavigation().moveTo(player, 1.0);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }
}
