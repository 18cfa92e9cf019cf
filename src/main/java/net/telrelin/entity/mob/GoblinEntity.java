/*
 * Defines a fast, fragile hostile mob that attacks players and drops gold on death. The target
 * selector picks a target and the melee goal chases it. On death, MobDrops.fromEvent gives one
 * flag, and that flag sets both the item dropped and whether chips follow.
 */
package net.telrelin.entity.mob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A quick, weak cave goblin carrying gold. A goblin that belongs to an event (the golden
 * goblin) carries gold ingots and chips instead of nuggets.
 */
public class GoblinEntity extends Monster {
    public GoblinEntity(EntityType<? extends GoblinEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Follow range 24 caps how far away a target can be picked and chased.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // It charges at 1.2 times its speed, and false means it does not keep following a target
        // it cannot see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Whoever hurt it is targeted first; otherwise the nearest visible player is chosen.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // 2 to 4 of the gold; the event goblin adds 25 chips.
        boolean golden = MobDrops.fromEvent(this);
        // nextInt(3) yields 0 to 2, so the count is 2 to 4. For example, a roll of 1 gives 3
        // ingots for an event goblin or 3 nuggets otherwise.
        MobDrops.drop(this, new ItemStack(golden ? Items.GOLD_INGOT : Items.GOLD_NUGGET, 2 + random.nextInt(3)));
        if (golden) MobDrops.dropChips(this, 25);
    }
}
