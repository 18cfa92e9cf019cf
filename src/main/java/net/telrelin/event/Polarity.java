package net.telrelin.event;

/** Whether an event helps, hurts or both. The order is sent to clients as an ordinal. */
public enum Polarity {
    POSITIVE("positive", 0x55FF55),
    NEGATIVE("negative", 0xFF5555),
    MIXED("mixed", 0xFFFF55);

    private final String key;
    private final int color;

    Polarity(String key, int color) {
        this.key = key;
        this.color = color;
    }

    public String key() {
        return key;
    }

    /** RGB colour of the polarity's text. */
    public int color() {
        return color;
    }
}
