// Stand-in for Minecraft 1.21.1 (host): a firework rocket's flight time and bursts.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
