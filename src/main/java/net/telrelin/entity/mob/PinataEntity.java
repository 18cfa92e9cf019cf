/*
 * Runs a stationary mob that turns to face nearby players, kept in place by zero speed and full
 * knockback resistance. Each successful player-caused hit on the server drops a random sweet and
 * sometimes a CHIP_1. Death sets off fireworks, rolls a loot table and drops chips for an amount
 * of 10.
 */
package net.telrelin.entity.mob;

import net.chaoscore.item.CoreItems;
import net.telrelin.TelreLin;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Stands still, eats blows: every hit drops sweets, death drops the prize. */
public class PinataEntity extends PathfinderMob {
    public PinataEntity(EntityType<? extends PinataEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Its only goal is looking at players within 10 blocks.
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10f));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!(level() instanceof ServerLevel sl)) {
            return super.hurt(source, amount);
        }
        // Drops follow only hits that the base method accepts.
        boolean hit = super.hurt(source, amount);
        // getEntity() is the responsible entity, so a player's projectile also counts.
        if (hit && source.getEntity() instanceof Player) {
            // Four equally likely sweets: 2 cookies, 2 sugar, 3 sweet berries or 1 honey bottle.
            ItemStack sweet = switch (random.nextInt(4)) {
                case 0 -> new ItemStack(Items.COOKIE, 2);
                case 1 -> new ItemStack(Items.SUGAR, 2);
                case 2 -> new ItemStack(Items.SWEET_BERRIES, 3);
                default -> new ItemStack(Items.HONEY_BOTTLE);
            };
            MobDrops.drop(this, sweet);
            // Each counted hit also has a separate 40% chance of one CHIP_1.
            if (random.nextFloat() < 0.4f) {
                MobDrops.drop(this, new ItemStack(CoreItems.CHIP_1));
            }
            sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1, getZ(),
                    6, 0.4, 0.4, 0.4, 0.1);
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Base death handling runs first; the rewards follow on the server only.
        super.die(source);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FIREWORK, getX(), getY() + 1, getZ(),
                    60, 0.5, 0.5, 0.5, 0.2);
            playSound(SoundEvents.FIREWORK_ROCKET_BLAST, 1.0f, 1.0f);
            PlayerUtil.dropLoot(sl, position(), TelreLin.lootTable("event/rare/supply_drop"));
            MobDrops.dropChips(this, 10);
        }
    }
}
