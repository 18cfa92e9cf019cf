// Stand-in for Minecraft 1.21.1 (host): the NBT long tag.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    public byte getId() { return TAG_LONG; }
    public Number getAsNumber() { return data; }
}
