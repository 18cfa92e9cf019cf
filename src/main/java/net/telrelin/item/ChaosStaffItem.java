/*
 * Casting happens only when the level is a ServerLevel, where the spell is picked, spawned and the
 * cooldown set, while the client returns the same sided success result without acting.
 */
package net.telrelin.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Right-click casts a random spell, then rests for 2 seconds: either a fireball that bursts
 * without breaking blocks, or lightning on up to three monsters within 16 blocks.
 */
public class ChaosStaffItem extends Item {
    public ChaosStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            // nextBoolean gives each spell an even chance on every use.
            if (player.getRandom().nextBoolean()) {
                SmallFireball fireball = new SmallFireball(server, player, player.getLookAngle());
                // The fireball starts just below eye height at the player's x and z, heading along
                // the look vector passed to the constructor.
                fireball.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
                // ProjectileMixin turns the soft tag into a blast with no block damage.
                fireball.addTag("telrelin_soft_blast");
                server.addFreshEntity(fireball);
                server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1f, 1.2f);
            } else {
                // The box grown by 16 on every side makes the reach a cube, and limit(3) keeps the
                // first three found, not the nearest; with no monster in range nothing happens but
                // the cooldown still applies.
                server.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(16), Monster::isAlive).stream()
                        .limit(3).forEach(monster -> LegendaryAbilities.strike(monster, (ServerPlayer) player));
            }
            // The cooldown is keyed on the item, so every chaos staff the player carries waits
            // together.
            player.getCooldowns().addCooldown(this, 40);
        }
        // The stack is returned unchanged, so casting costs no count or durability.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
