package net.telrelin.event;

/** Why a running event ended: its time ran out, or it was stopped early. */
public enum EndReason {
    EXPIRED,
    STOPPED
}
