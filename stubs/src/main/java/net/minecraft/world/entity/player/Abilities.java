// Stand-in for Minecraft 1.21.1 (host): what a player may do (fly, build, be hurt).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
