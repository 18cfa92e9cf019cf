// Stand-in for Minecraft 1.21.1 (host): the hoglin.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    /**
     * Only a field is set; Minecraft keeps this flag in synced entity data.
     */
    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }
}
