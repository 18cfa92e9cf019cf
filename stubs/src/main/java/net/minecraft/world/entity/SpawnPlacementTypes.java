// Stand-in for Minecraft 1.21.1 (host): the spawn placement kinds.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {};
}
