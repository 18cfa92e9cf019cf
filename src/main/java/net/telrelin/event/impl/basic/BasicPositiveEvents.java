package net.telrelin.event.impl.basic;

/**
 * The basic-tier positive group called from {@link BasicEvents#register()}. The positive basics
 * live in BasicEvents and in the v1.8 groups (double_jump is Basic18Positive's), so nothing is
 * registered here.
 */
public final class BasicPositiveEvents {
    private BasicPositiveEvents() {
    }

    public static void register() {
    }
}
