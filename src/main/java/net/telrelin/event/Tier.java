package net.telrelin.event;

/** Event rarity. The order is sent to clients as an ordinal, so it must not change. */
public enum Tier {
    BASIC("basic", 0xFFFFFF, 60),
    RARE("rare", 0x55FFFF, 25),
    EPIC("epic", 0xFF55FF, 12),
    MYTHIC("mythic", 0xFFAA00, 3);

    private final String key;
    private final int color;
    private final double defaultWeight;

    Tier(String key, int color, double defaultWeight) {
        this.key = key;
        this.color = color;
        this.defaultWeight = defaultWeight;
    }

    /** Lowercase id used in config, loot paths and lang keys. */
    public String key() {
        return key;
    }

    /** RGB colour of the tier's text. */
    public int color() {
        return color;
    }

    /** Weight of the tier when the config does not set one. */
    public double defaultWeight() {
        return defaultWeight;
    }

    /** The tier with this key, or null for an unknown key. */
    public static Tier byKey(String key) {
        for (Tier tier : values()) {
            if (tier.key.equals(key)) {
                return tier;
            }
        }
        return null;
    }
}
