// Stand-in for Minecraft 1.21.1 (host): the rabbit and its variants.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    private Variant variant = Variant.BROWN;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    /**
     * Only a private field is set here; Minecraft keeps the rabbit's variant in synced entity
     * data.
     */
    public void setVariant(Variant variant) { this.variant = variant; }

    public enum Variant { BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL }
}
