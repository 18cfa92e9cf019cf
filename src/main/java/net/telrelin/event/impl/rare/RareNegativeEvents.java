package net.telrelin.event.impl.rare;

/**
 * The rare negative group called from {@link RareEvents#register()}. The rare negatives live in
 * RareEvents and Rare18Negative, so nothing is registered here.
 */
public final class RareNegativeEvents {
    private RareNegativeEvents() {
    }

    public static void register() {
    }
}
