/*
 * Defines a wild duck animal. It covers base attributes, a spawn check on block tag and light, a
 * goal list, bread as breeding food, a new duck as offspring, and a raw duck dropped when an adult
 * dies. Apart from the static createAttributes and checkSpawnRules, each method is an override
 * that the Animal base class calls during its AI, breeding, death and sound handling.
 */
package net.telrelin.entity.duck;

import net.telrelin.entity.ChaosEntities;
import net.telrelin.item.ChaosItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A wild duck. Bread breeds it; it drops a raw duck. */
public class MallardEntity extends Animal {
    public MallardEntity(EntityType<? extends MallardEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** Spawns like other animals: on ground they spawn on, in light above 8. */
    public static boolean checkSpawnRules(EntityType<MallardEntity> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The block under pos must carry the animal-spawnable tag and the light must be 9 or more.
        // Passing 0 subtracts no sky darkening, so the raw light value is used whatever the time
        // of day.
        return level.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON) && level.getRawBrightness(pos, 0) > 8;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete. Floating outranks everything, and panic after
        // being hurt outranks breeding, strolling and looking at players.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Only bread counts, which is what lets BreedGoal pair two fed adults.
        return stack.is(Items.BREAD);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ChaosEntities.MALLARD.create(level);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The base drops run first, and the raw duck is one extra stack spawned at the duck's
        // position.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Babies drop nothing.
        if (!isBaby()) level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(ChaosItems.RAW_DUCK)));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CHICKEN_AMBIENT;
    }
}
