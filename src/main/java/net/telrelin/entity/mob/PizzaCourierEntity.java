/*
 * Runs a one-shot delivery mob driven by an age counter and two entity tags. Until the delivered
 * tag is set, it re-paths to the customer every 10 ticks and drops a food bundle once within 2
 * blocks. It vanishes instead if the customer cannot be found or 1200 ticks pass. deliver() sets
 * the tag and resets age. The courier then heads 16 blocks away and vanishes once age passes 200.
 */
package net.telrelin.entity.mob;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks to its customer and drops a food delivery, then walks away and
 * vanishes. Leaves early if the customer is gone or it waits too long.
 */
public class PizzaCourierEntity extends PathfinderMob {
    private static final String CUSTOMER_TAG = "telrelin_customer:";
    private static final String DELIVERED_TAG = "telrelin_delivered";

    /**
     * Server ticks counted in customServerAiStep; deliver() resets it, so it times first the wait
     * and then the walk-off.
     */
    private int age;

    public PizzaCourierEntity(EntityType<? extends PizzaCourierEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
    }

    public void setCustomer(UUID customer) {
        // Adds a tag without clearing earlier ones; customer() reads only the first one it finds.
        addTag(CUSTOMER_TAG + customer);
    }

    private Player customer() {
        for (String t : getTags()) {
            if (t.startsWith(CUSTOMER_TAG)) {
                try {
                    // A malformed UUID, or a customer not in this level, yields null, which makes
                    // an undelivered courier leave.
                    return level().getPlayerByUUID(UUID.fromString(t.substring(CUSTOMER_TAG.length())));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean delivered() {
        return getTags().contains(DELIVERED_TAG);
    }

    @Override
    protected void customServerAiStep() {
        if (!(level() instanceof ServerLevel level)) {
            super.customServerAiStep();
            return;
        }
        super.customServerAiStep();
        age++;
        Player customer = customer();

        if (!delivered()) {
            // At 20 ticks per second, 1200 ticks is one minute.
            if (customer == null || age > 1200) { // customer gone or waited too long
                leave(level);
                return;
            }
            // 4.0 is 2 blocks squared; the bundle is dropped at the courier's own position.
            if (distanceToSqr(customer) < 4.0) {
                deliver(level, customer);
            } else if (age % 10 == 0) {
                getNavigation().moveTo(customer, 1.2);
            }
            getLookControl().setLookAt(customer);
            return;
        }

        // Delivered: walk away from the customer, then vanish.
        if (age % 20 == 0 && getNavigation().isDone()) {
            // A new point is chosen only every 20 ticks and only after the last path finishes.
            // With a customer it lies 16 blocks straight away from them; without one it uses
            // Gaussian offsets with spread 16.
            Vec3 away = customer == null
                    ? position().add(random.nextGaussian() * 16.0, 0, random.nextGaussian() * 16.0)
                    : position().add(position().subtract(customer.position()).normalize().scale(16.0));
            getNavigation().moveTo(away.x, away.y, away.z, 1.0);
        }
        // Because deliver() reset age, this ends the walk 201 ticks after delivery.
        if (age > 200) {
            leave(level);
        }
    }

    private void deliver(ServerLevel level, Player customer) {
        addTag(DELIVERED_TAG);
        age = 0;
        // The bundle is 4 to 7 bread, 2 to 4 cooked beef and 2 pumpkin pies, plus a 30% chance of
        // a cake.
        MobDrops.drop(this, new ItemStack(Items.BREAD, 4 + random.nextInt(4)));
        MobDrops.drop(this, new ItemStack(Items.COOKED_BEEF, 2 + random.nextInt(3)));
        MobDrops.drop(this, new ItemStack(Items.PUMPKIN_PIE, 2));
        if (random.nextFloat() < 0.3f) {
            MobDrops.drop(this, new ItemStack(Items.CAKE));
        }
        playSound(SoundEvents.VILLAGER_YES, 1.0f, 1.2f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1, getZ(),
                8, 0.4, 0.4, 0.4, 0.1);
    }

    private void leave(ServerLevel level) {
        level.sendParticles(ParticleTypes.POOF, getX(), getY() + 1, getZ(),
                12, 0.3, 0.5, 0.3, 0.02);
        discard();
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Couriers never despawn by distance; they remove themselves through leave().
        return false;
    }
}
