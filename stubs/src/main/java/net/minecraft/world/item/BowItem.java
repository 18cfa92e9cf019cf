// Stand-in for Minecraft 1.21.1 (host): a bow; in the stand-in a use shoots one fully drawn arrow at once.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // Needs no ammo and uses none here, unlike Minecraft's bow, which needs an arrow to
            // shoot.
            Projectile arrow = createProjectile(level, player, bow, new ItemStack(Items.ARROW), true);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.0F, 1.0F);
            level.addFreshEntity(arrow);
            bow.hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        }
        return InteractionResultHolder.consume(bow);
    }
}
