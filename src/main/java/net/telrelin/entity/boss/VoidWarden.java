/*
 * A purple-bar boss that blinds its melee targets and, through the ChaosBoss hooks it overrides,
 * picks a different ability as its phase rises. useAbility rolls once or twice per call and passes
 * control to blink, pull or crumble, whose results decide the number it returns. Blink and crumble
 * read only the target's look direction and the blocks around home(); pull changes each nearby
 * player's velocity directly.
 */
package net.telrelin.entity.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Void Warden — a blindness-causing, blinking boss:
 *
 *  - Melee hits blind the target briefly.
 *  - Blinks behind its prey, relative to where they are looking.
 *  - From phase 2 it pulls nearby players in or fires shulker bullets.
 *  - From phase 3 Crumble strips blocks from the arena floor.
 */
public class VoidWarden extends ChaosBoss {

    public VoidWarden(EntityType<? extends VoidWarden> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return bossAttributes(700, 12, 0.32, 8);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // On the client the attack defers to the parent unchanged, so blindness is only ever
        // applied on the server.
        if (!(level() instanceof ServerLevel)) return super.doHurtTarget(target);
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // 40 ticks is two seconds of Blindness at amplifier 0 (level I), with the Warden
            // passed as the effect's source entity.
            living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), this);
        }
        return hit;
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.0f, 1.2f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 1.5, getZ(), 80, 1, 1.5, 1, 0.2);
        // Each new phase summons one endermite per phase number around the home position.
        for (int i = 0; i < phase; i++) {
            // nextInt(9) - 4 spreads each endermite from -4 to 4 blocks on x and z, one block
            // above home(); for example a roll of 0 gives an offset of -4.
            summon(level, EntityType.ENDERMITE, home().offset(random.nextInt(9) - 4, 1, random.nextInt(9) - 4));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // From phase 3 half of all calls crumble and return at once; the other half fall through
        // to the phase 2 rolls below.
        if (phase >= 3 && random.nextFloat() < 0.5f) {
            crumble(level);
            return 50;
        }

        if (phase >= 2) {
            // A single roll splits three ways: below 0.35 pulls, 0.35 to 0.6 fires a bullet, and
            // the rest falls through to blink. In phase 2 that is 35/25/40 percent; in phase 3,
            // after the crumble check, it becomes 17.5/12.5/20 percent.
            float roll = random.nextFloat();
            if (roll < 0.35f) {
                pull(level);
                return 70;
            }
            if (roll < 0.6f) {
                cast(15);
                level.addFreshEntity(new ShulkerBullet(level, this, target, Direction.Axis.Y));
                return 50;
            }
        }

        // A blink that finds no room to stand returns 20 instead of 70.
        return blink(level, target) ? 70 : 20;
    }

    /** Blinks behind the target, relative to where they are looking, if there is room to stand. */
    private boolean blink(ServerLevel level, LivingEntity target) {
        Vec3 look = target.getLookAngle();
        // The look vector is flattened to the horizontal plane, normalised and reversed to 2.5
        // blocks; a target looking east (1, 0, 0) gives (-2.5, 0, 0).
        Vec3 behind = new Vec3(look.x, 0, look.z).normalize().scale(-2.5);
        BlockPos dest = BlockPos.containing(target.getX() + behind.x, target.getY(), target.getZ() + behind.z);
        // The spot needs a solid block underneath and three air blocks stacked above it, otherwise
        // nothing moves and the method returns false.
        boolean viable = level.getBlockState(dest.below()).isSolid()
                && level.getBlockState(dest).isAir()
                && level.getBlockState(dest.above()).isAir()
                && level.getBlockState(dest.above(2)).isAir();
        if (!viable) return false;

        level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1.5, getZ(), 40, 0.5, 1.5, 0.5, 0.5);
        // The 0.5 offsets centre the Warden in the destination block; the particles after this
        // line use the new position, so one burst marks the departure and the other the arrival.
        teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
        // Turn limits of 360 degrees make it face the target at once.
        lookAt(target, 360, 360);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5f, 0.6f);
        level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1.5, getZ(), 40, 0.5, 1.5, 0.5, 0.5);
        return true;
    }

    /** Drags nearby players toward the Warden without hurting them. */
    private void pull(ServerLevel level) {
        cast(25);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 2.0f, 0.8f);
        for (ServerPlayer player : nearbyPlayers(level, 20)) {
            Vec3 toward = position().subtract(player.position());
            // Pull strength is 0.15 per block of horizontal distance, capped at 1.8; a player 8
            // blocks away gets 1.2, and anyone 12 or more blocks away gets 1.8.
            Vec3 pullVec = new Vec3(toward.x, 0, toward.z).normalize()
                    .scale(Math.min(1.8, toward.horizontalDistance() * 0.15));
            // This replaces the player's velocity rather than adding to it, with a fixed upward
            // 0.35 so they clear the ground.
            player.setDeltaMovement(pullVec.x, 0.35, pullVec.z);
            // Setting hurtMarked makes the server send the new velocity to the player's client.
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1,
                    player.getZ(), 20, 0.3, 0.5, 0.3, 0.05);
        }
    }

    /** Strips a few arena-floor blocks outside the centre, and sometimes summons an endermite. */
    private void crumble(ServerLevel level) {
        cast(20);
        BlockPos center = home();
        int removed = 0;
        // At most 40 attempts, ending early once 7 blocks are gone, so a floor with little
        // matching block can lose fewer than 7.
        for (int attempt = 0; attempt < 40 && removed < 7; attempt++) {
            int dx = random.nextInt(29) - 14;
            int dz = random.nextInt(29) - 14;
            // Offsets inside radius 4 are skipped: (3, 2) gives 13 and is kept intact, while (4,
            // 0) gives 16 and is eligible.
            if (dx * dx + dz * dz < 16) continue;
            // The targeted layer is one block below home().
            BlockPos pos = center.offset(dx, -1, dz);
            BlockState state = level.getBlockState(pos);
            // Only these three block types are removed; any other block uses up an attempt.
            if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.END_STONE_BRICKS) || state.is(Blocks.PURPUR_BLOCK)) {
                // The false argument destroys the block without drops.
                level.destroyBlock(pos, false);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.getX() + 0.5, pos.getY() + 1,
                        pos.getZ() + 0.5, 10, 0.3, 0.3, 0.3, 0.05);
                removed++;
            }
        }
        if (random.nextFloat() < 0.4f) {
            // A 40 percent chance of an endermite within 3 blocks of home(), at home's own height.
            summon(level, EntityType.ENDERMITE, center.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
        }
    }
}
