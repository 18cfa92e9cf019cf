/*
 * Defines a passive thief mob with no target goals: it floats, panics when hurt, strolls and
 * watches players, while aiStep runs a server-side theft cycle every 10 ticks. Each cycle picks
 * the nearest survival player within 16 blocks; while empty-handed it paths toward that player if
 * they carry food and, once within reach, moves one item from the first food stack into its main
 * hand. hasLoot then makes later cycles steer it away from the player instead. The held item is
 * the only state the cycle reads.
 */
package net.telrelin.entity.mob;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.core.component.DataComponents;

/**
 * A neutral nuisance. It never fights; it shadows nearby players carrying
 * food, snatches one item once close enough, and then runs off with it.
 */
public class RaccoonEntity extends PathfinderMob {
    public RaccoonEntity(EntityType<? extends RaccoonEntity> type, Level level) {
        super(type, level);
        // Whatever it carries off is always dropped on death.
        setDropChance(EquipmentSlot.MAINHAND, 2.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Panicking at 1.6 times speed is its only reaction to being hurt, since no goal makes it
        // fight back.
        goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
    }

    /** Is this mob currently holding something to drop? */
    public boolean hasLoot() {
        return !getMainHandItem().isEmpty();
    }

    // Index of the first food item in the player's inventory, or -1.
    private static int foodSlot(Player player) {
        NonNullList<ItemStack> items = player.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            // Food is recognised by the FOOD data component, so any item carrying it counts; the
            // lowest index wins and only the main item list is searched.
            if (items.get(i).has(DataComponents.FOOD)) return i;
        }
        return -1;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel server)) return;
        // The theft cycle runs on one tick in 10, so fleeing and stealing react at most twice a
        // second.
        if (tickCount % 10 != 0) return;

        Player nearest = server.getNearestPlayer(this, 16.0);
        // Only server players count. Spectators and players for whom isCreative is true are
        // ignored.
        if (!(nearest instanceof ServerPlayer target) || target.isSpectator() || target.isCreative()) return;

        if (hasLoot()) {
            // Run away from the player.
            Vec3 away = position().subtract(target.position()).normalize().scale(10.0)
                .add(position());
            // The flee point lies 10 blocks from the raccoon along the line from the player
            // through it, and is recomputed each cycle as the player moves.
            getNavigation().moveTo(away.x, away.y, away.z, 1.5);
            return;
        }
        int slot = foodSlot(target);
        if (slot < 0) return;
        getNavigation().moveTo(target, 1.3);
        // A squared distance under 3.0 is a reach of about 1.73 blocks; the path toward the player
        // is still issued in the same cycle before this check.
        if (distanceToSqr(target) < 3.0) {
            ItemStack stolen = target.getInventory().items.get(slot);
            // split(1) removes one item from the player's stack and returns it, so the player
            // loses exactly one and the raccoon holds a single item.
            setItemSlot(EquipmentSlot.MAINHAND, stolen.split(1));
            playSound(SoundEvents.ITEM_PICKUP, 1.0f, 1.5f);
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(),
                6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.FOX_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.FOX_HURT; }
}
