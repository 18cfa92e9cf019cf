// Stand-in for Minecraft 1.21.1 (host): the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() {
        return x;
    }

    public int getStepY() {
        return y;
    }

    public int getStepZ() {
        return z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** Turned 90 degrees clockwise seen from above (horizontal directions only). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Axis getAxis() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    public String getName() {
        return name().toLowerCase();
    }

    /** The direction closest to the vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // For a zero vector this picks DOWN, the first value to beat the start, while Minecraft
        // starts from a tiny positive bound and so returns NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.x + y * d.y + z * d.z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    /** The horizontal direction a yaw (degrees, 0 = south) faces. */
    public static Direction fromYRot(double yRot) {
        return Plane.HORIZONTAL.order.get(Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4));
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Axis {
        X, Y, Z;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Iterates south, west, north, east, the order fromYRot indexes, while Minecraft's
         * horizontal plane iterates north, east, south, west.
         */
        HORIZONTAL(List.of(SOUTH, WEST, NORTH, EAST));

        private final List<Direction> order;

        Plane(List<Direction> order) {
            this.order = order;
        }

        public Direction getRandomDirection(RandomSource random) {
            return order.get(random.nextInt(order.size()));
        }

        @Override
        public Iterator<Direction> iterator() {
            return order.iterator();
        }
    }
}
