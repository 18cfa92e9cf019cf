package net.telrelin.balance;

/** Difficulty presets: scale mob counts, negative effect durations and boss health. */
public enum Difficulty {
    EASY("easy", 0.75, 0.75, 0.75),
    NORMAL("normal", 1.0, 1.0, 1.0),
    BRUTAL("brutal", 1.5, 1.5, 1.5);

    private final String key;
    private final double mobs;
    private final double duration;
    private final double health;

    Difficulty(String key, double mobs, double duration, double health) {
        this.key = key;
        this.mobs = mobs;
        this.duration = duration;
        this.health = health;
    }

    public String key() {
        return key;
    }

    /** Unknown or missing keys give NORMAL, never null. */
    public static Difficulty byKey(String key) {
        for (Difficulty difficulty : values()) {
            if (difficulty.key.equals(key)) {
                return difficulty;
            }
        }
        return NORMAL;
    }

    /** The following preset, wrapping from the last to the first. */
    public Difficulty next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /** A positive count stays at least 1. */
    public int mobCount(int base) {
        return base <= 0 ? base : Math.max(1, (int) Math.round(base * mobs));
    }

    public int negativeDuration(int ticks) {
        return (int) Math.round(ticks * duration);
    }

    public double bossHealth(double multiplier) {
        return multiplier * health;
    }

    /** Each player beyond the first adds half; 1 when scaling is off or for a single player. */
    public static double playerScale(int players, boolean scaleWithPlayers) {
        return scaleWithPlayers ? 1.0 + 0.5 * Math.max(0, players - 1) : 1.0;
    }
}
