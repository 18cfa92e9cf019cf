/*
 * Defines a passive floating mob with no goals of its own: gravity is switched off at construction
 * and aiStep overwrites its motion every tick with a slow rise and circular sway. The server side
 * adds flame particles and removes the lantern once it is old or near the build limit, while
 * dropCustomDeathLoot rewards killing it with chips, an occasional loot-table roll and firework
 * effects.
 */
package net.telrelin.entity.mob;

import net.chaoscore.item.CoreItems;
import net.telrelin.TelreLin;
import net.telrelin.util.PlayerUtil;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A floating lantern. It never fights; it drifts slowly upward and vanishes
 * after a while. Popping one drops chips and, one time in three, rare loot.
 */
public class SkyLanternEntity extends Mob {
    public SkyLanternEntity(EntityType<? extends SkyLanternEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    public boolean isPushable() { return false; }

    /**
     * It never despawns by distance. It leaves only through the age or height rule in aiStep.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void aiStep() {
        super.aiStep();
        // Slow upward drift with a gentle sway.
        Vec3 drift = new Vec3(
            Math.sin(tickCount * 0.03 + getId()) * 0.01, 0.012,
            Math.cos(tickCount * 0.03 + getId()) * 0.01);
        // The getId offset gives each lantern its own phase of the sway; sin and cos of the same
        // angle trace a circle of radius 0.01 per tick beside a steady rise of 0.012. Overwriting
        // the motion rather than adding to it means knockback is lost on the next tick, and this
        // runs before the server check so clients apply the same motion.
        setDeltaMovement(drift);
        if (!(level() instanceof ServerLevel server)) return;
        if (tickCount % 10 == 0) {
            server.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(),
                1, 0.05, 0.05, 0.05, 0.0);
        }
        // 3000 ticks is 150 seconds at 20 ticks per second; discard removes it without dying, so
        // neither path drops the death loot below.
        if (tickCount > 3000 || getY() > server.getMaxBuildHeight() - 2) discard();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // nextInt(5) yields 0 to 4, giving 2 to 6 chips.
        int chips = 2 + random.nextInt(5);
        level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(),
            new ItemStack(CoreItems.CHIP_1, chips)));
        if (random.nextInt(3) == 0) {
            // The table name goes to TelreLin.lootTable and the result is rolled at the lantern's
            // position.
            PlayerUtil.dropLoot(level, position(),
                TelreLin.lootTable("event/rare/lantern"));
        }
        level.sendParticles(ParticleTypes.FIREWORK, getX(), getY(), getZ(), 20, 0.3, 0.3, 0.3, 0.1);
        playSound(SoundEvents.FIREWORK_ROCKET_BLAST, 1.0f, 1.2f);
    }
}
