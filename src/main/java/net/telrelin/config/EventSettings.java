package net.telrelin.config;

import java.util.Map;

/** One event's entry in events.json. */
public class EventSettings {
    public boolean enabled = true;
    public double weight = 10;
    /** Parameter overrides; null when the file entry has none. */
    public Map<String, Double> params;
}
