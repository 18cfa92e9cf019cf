package net.telrelin.event;

/** Who an event reaches: each target on their own, one shared place, or the whole world. */
public enum Scope {
    PER_PLAYER,
    SHARED_LOCATION,
    WORLD
}
