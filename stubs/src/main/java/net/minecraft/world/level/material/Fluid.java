// Stand-in for Minecraft 1.21.1 (host): a fluid (water, lava or none).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    private final FluidState source = new FluidState(this, true);

    public FluidState defaultFluidState() {
        return source;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
