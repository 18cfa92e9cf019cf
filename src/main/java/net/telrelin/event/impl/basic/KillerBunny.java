package net.telrelin.event.impl.basic;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Rabbit;

/** Turns a rabbit into its hostile evil variant. */
final class KillerBunny {
    private KillerBunny() {}

    /**
     * Any other mob is left unchanged, so this can be used as a hook for mixed mob pools.
     */
    static void make(Mob mob) {
        if (mob instanceof Rabbit bunny) {
            bunny.setVariant(Rabbit.Variant.EVIL);
        }
    }
}
