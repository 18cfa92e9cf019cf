/*
 * Runs a fire boss on top of ChaosBoss, which calls useAbility to pick an attack and onPhaseChange
 * when the phase rises, while doHurtTarget adds burning to melee hits that land. useAbility tries
 * stomp, fire rain, volley and leap in that fixed order, so a roll that fires an earlier option
 * hides the later ones. The phase number scales burn time, fireball count and the value returned,
 * and from phase 3 a lasting speed modifier is applied.
 */
package net.telrelin.entity.boss;

import net.telrelin.TelreLin;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Fire brawler. Melee hits set targets ablaze, a stomp shockwave sends nearby
 * players flying and leaping closes the gap. From phase 3 on it is permanently
 * faster. Two blazes are summoned on every phase change.
 */
public class InfernoTitan extends ChaosBoss {
    /**
     * ADD_MULTIPLIED_BASE adds 30% of the base speed, so a base of 0.25 becomes 0.325; the fixed
     * id lets addOrReplacePermanentModifier swap it in place, so repeated phase changes never
     * stack it.
     */
    private static final AttributeModifier ENRAGE = new AttributeModifier(TelreLin.id("titan_enrage"), 0.30,
            AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

    public InfernoTitan(EntityType<? extends InfernoTitan> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(600, 14, 0.27, 12);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Burning is only applied on the server; off the server the call just falls through to the
        // normal melee hit.
        if (level() instanceof ServerLevel) {
            boolean hit = super.doHurtTarget(target);
            if (hit) {
                // Fire is set only when the hit succeeded: 8 seconds from phase 3 on, 4 seconds
                // before that.
                target.igniteForSeconds(phase() >= 3 ? 8 : 4);
            }
            return hit;
        }
        return super.doHurtTarget(target);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3f, 0.6f);
        level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 2, getZ(), 40, 1.5, 1.5, 1.5, 0.1);
        // Both blazes are placed from home, not from where the boss stands, at opposite diagonal
        // corners 4 blocks out and one block up.
        summon(level, EntityType.BLAZE, home().offset(4, 1, 4));
        summon(level, EntityType.BLAZE, home().offset(-4, 1, -4));
        // This runs on every later phase change too, which is harmless because the modifier is
        // replaced, not added again.
        if (phase >= 3) {
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.addOrReplacePermanentModifier(ENRAGE);
            }
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // Distance is read once for both the stomp and leap checks. Example: at 3 blocks in phase
        // 1, 60% of calls stomp; the rest skip fire rain and volley (phase gates), fail the leap
        // check and return 20.
        double distance = distanceTo(target);
        if (distance < 5 && random.nextFloat() < 0.6F) {
            stomp(level);
            return phase >= 3 ? 50 : 80;
        }
        if (phase >= 3 && random.nextFloat() < 0.4F) {
            fireRain(level, target);
            return 70;
        }
        if (phase >= 2 && random.nextFloat() < 0.6F) {
            volley(level, target, phase >= 3 ? 5 : 3);
            return 60;
        }
        // A leap only happens when the target is far and every earlier option was skipped.
        if (distance > 9) {
            leap(target);
            return 60;
        }
        return 20;
    }

    private void stomp(ServerLevel level) {
        cast(15);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 2f, 0.6f);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.2, getZ(), 8, 2.5, 0.1, 2.5, 0);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(), 60, 3, 0.1, 3, 0.05);
        // The 5-block radius matches the distance that triggers the stomp in useAbility.
        for (ServerPlayer player : nearbyPlayers(level, 5)) {
            player.hurt(damageSources().mobAttack(this), 10);
            // Knockback pushes away from the given x/z vector, which points from the player to the
            // boss, so players fly outward.
            player.knockback(2.0, getX() - player.getX(), getZ() - player.getZ());
            player.setDeltaMovement(player.getDeltaMovement().add(0, 0.6, 0));
            // Marks the player so the server sends the new velocity to that client; without it the
            // launch would not show up for the player.
            player.hurtMarked = true;
        }
    }

    private void leap(LivingEntity target) {
        Vec3 direction = target.position().subtract(position());
        // The vertical part is dropped before normalizing so the leap aims flat, with lift fixed
        // at 0.75; a target straight above gives a zero vector and a purely vertical hop.
        Vec3 horizontal = new Vec3(direction.x, 0, direction.z).normalize();
        // Speed grows with distance and is capped: 10 blocks gives 1.2, 20 blocks would give 2.4
        // but is held at 1.6.
        double strength = Math.min(1.6, direction.horizontalDistance() * 0.12);
        setDeltaMovement(horizontal.x * strength, 0.75, horizontal.z * strength);
    }

    private void volley(ServerLevel level, LivingEntity target, int count) {
        cast(20);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2f, 0.7f);
        // Aim runs eye to eye; each fireball then gets its own Gaussian jitter, twice as wide
        // sideways as vertically.
        Vec3 direction = target.getEyePosition().subtract(getEyePosition()).normalize();
        for (int i = 0; i < count; i++) {
            Vec3 spread = direction.add(random.nextGaussian() * 0.08, random.nextGaussian() * 0.04,
                    random.nextGaussian() * 0.08);
            SmallFireball fireball = new SmallFireball(level, this, spread);
            // The start point is set just below the boss's eyes so the fireballs leave from its
            // upper body.
            fireball.setPos(getX(), getEyeY() - 0.4, getZ());
            level.addFreshEntity(fireball);
        }
    }

    private void fireRain(ServerLevel level, LivingEntity target) {
        cast(30);
        for (int i = 0; i < 8; i++) {
            // Each drop lands within ±4.5 blocks of the target on each horizontal axis.
            double x = target.getX() + (random.nextDouble() - 0.5) * 9;
            double z = target.getZ() + (random.nextDouble() - 0.5) * 9;
            // Spawn height is 14 to 19 blocks above the target's feet, since nextInt(6) yields 0
            // to 5, and each fireball moves straight down.
            SmallFireball fireball = new SmallFireball(level, x, target.getY() + 14 + random.nextInt(6), z,
                    new Vec3(0, -1, 0));
            // This constructor takes no shooter, so the owner is set to credit hits to the boss.
            fireball.setOwner(this);
            level.addFreshEntity(fireball);
        }
    }
}
