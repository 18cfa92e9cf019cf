/*
 * Defines a passive mob that wanders, panics when hurt and, on the server, drops a gold ingot each
 * time its countdown runs out. The countdown is the single field layTime, which the constructor
 * seeds and aiStep reseeds after every lay.
 */
package net.telrelin.entity.mob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A chicken that lays gold ingots instead of eggs. */
public class GoldenChickenEntity extends PathfinderMob {
    /** Ticks until the next ingot; 400 to 799 (20 to 40 s). */
    private int layTime;

    public GoldenChickenEntity(EntityType<? extends GoldenChickenEntity> type, Level level) {
        super(type, level);
        layTime = 400 + random.nextInt(400);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A safe fall distance of 256 means falls shorter than that deal no damage.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.SAFE_FALL_DISTANCE, 256.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The level check comes first, so the client returns before the decrement and only the
        // server counts down. With layTime at 1, the decrement makes 0 and the ingot is laid this
        // tick.
        if (!(level() instanceof ServerLevel level) || --layTime > 0) return;
        // A fresh 400 to 799 ticks, the same range as the constructor.
        layTime = 400 + random.nextInt(400);
        MobDrops.drop(this, new ItemStack(Items.GOLD_INGOT));
        playSound(SoundEvents.CHICKEN_EGG, 1.0f, 1.2f);
        // Eight wax particles spread 0.3 blocks each way around a point 0.4 above the feet.
        level.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 0.4, getZ(), 8, 0.3, 0.3, 0.3, 0.05);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CHICKEN_AMBIENT;
    }
}
