// Stand-in for the chaoscore library: chip denominations and how an amount splits into them.
package net.chaoscore.economy;

public final class ChipMath {
    /** Face values, largest first. */
    public static final long[] VALUES = {100, 10, 1};

    private ChipMath() {}

    /** counts[i] chips of VALUES[i] make the amount with the fewest chips; a negative amount gives none. */
    public static int[] breakdown(long amount) {
        int[] counts = new int[VALUES.length];
        long left = Math.max(0, amount);
        for (int i = 0; i < VALUES.length; i++) {
            counts[i] = (int) (left / VALUES[i]);
            left %= VALUES[i];
        }
        return counts;
    }
}
