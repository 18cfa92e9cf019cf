package net.telrelin.event.impl.rare;

/**
 * The rare positive group called from {@link RareEvents#register()}. The rare positives live in
 * RareEvents and Rare18Positive, so nothing is registered here.
 */
public final class RarePositiveEvents {
    private RarePositiveEvents() {
    }

    public static void register() {
    }
}
