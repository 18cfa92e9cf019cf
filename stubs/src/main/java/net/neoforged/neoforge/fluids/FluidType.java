// Stand-in for NeoForge 21.1 (host): a kind of fluid (water, lava) as entity fluid hooks see it.
package net.neoforged.neoforge.fluids;

public class FluidType {}
