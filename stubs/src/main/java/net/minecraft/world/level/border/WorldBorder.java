// Stand-in for Minecraft 1.21.1 (host): a level's square border (centre and size; changes are printed).
package net.minecraft.world.level.border;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;

public class WorldBorder {
    private final ResourceKey<?> dimension;
    private double centerX, centerZ, size = 5.9999968E7;

    public WorldBorder(ResourceKey<?> dimension) {
        this.dimension = dimension;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }

    public double getMinX() {
        return centerX - size / 2;
    }

    public double getMaxX() {
        return centerX + size / 2;
    }

    public double getMinZ() {
        return centerZ - size / 2;
    }

    public double getMaxZ() {
        return centerZ + size / 2;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
        Host.log("border", "centre " + x + " " + z + " in " + dimension.location());
    }

    public void setSize(double size) {
        this.size = size;
        Host.log("border", "size " + size + " in " + dimension.location());
    }

    /** A border read back with its level (a restore, not a change: nothing is printed). */
    public void load(double x, double z, double size) {
        centerX = x;
        centerZ = z;
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }

    /** Distance from the point to the nearest border edge (negative outside). */
    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        return BlockPos.containing(Math.max(getMinX(), Math.min(getMaxX() - 1.0E-5, x)), y, Math.max(getMinZ(), Math.min(getMaxZ() - 1.0E-5, z)));
    }
}
