package net.telrelin.event;

import java.util.Map;

/** An event's parameters: its defaults, overridden by the values from events.json. */
public final class EventParams {
    private final Map<String, Number> defaults;
    private final Map<String, Double> overrides;

    public EventParams(Map<String, Number> defaults, Map<String, Double> overrides) {
        this.defaults = defaults;
        // No settings means no overrides.
        this.overrides = overrides == null ? Map.of() : overrides;
    }

    private double value(String key) {
        Double override = overrides.get(key);
        if (override != null) {
            return override;
        }
        Number value = defaults.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Unknown event parameter " + key);
        }
        return value.doubleValue();
    }

    /** Rounded to the nearest whole number, since the config stores every value as a double. */
    public int getInt(String key) {
        return (int) Math.round(value(key));
    }

    public double getDouble(String key) {
        return value(key);
    }

    /** {min, max} as read; the bounds are not swapped when max is below min. */
    public int[] getRange(String minKey, String maxKey) {
        return new int[]{getInt(minKey), getInt(maxKey)};
    }
}
