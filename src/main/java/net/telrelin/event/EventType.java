package net.telrelin.event;

/** How an event runs. Everything except INSTANT stays in the active list for its duration. */
public enum EventType {
    INSTANT,
    TIMED,
    QUEST,
    BOSS
}
