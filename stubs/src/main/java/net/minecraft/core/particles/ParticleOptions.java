// Stand-in for Minecraft 1.21.1 (host): a particle to show, with its options.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
