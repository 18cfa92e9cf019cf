// Stand-in for Minecraft 1.21.1 (host): a horse (also the plain class of the vanilla horses).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class AbstractHorse extends Animal {
    private boolean tamed;

    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean tameWithName(net.minecraft.world.entity.player.Player player) { tamed = true; return true; }
    public void equipSaddle(net.minecraft.world.item.ItemStack saddle, net.minecraft.sounds.SoundSource source) { setItemSlot(net.minecraft.world.entity.EquipmentSlot.BODY, saddle); }
}
