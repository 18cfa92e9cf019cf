// Stand-in for Minecraft 1.21.1 (host): the llama.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    private boolean chest;

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /**
     * Only a field is set; in Minecraft the chest flag lives in synced entity data.
     */
    public void setChest(boolean chest) { this.chest = chest; }
}
