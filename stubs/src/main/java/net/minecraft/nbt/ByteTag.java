// Stand-in for Minecraft 1.21.1 (host): the NBT byte tag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Each call makes a new tag, unlike Minecraft, which hands out cached instances.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    public static ByteTag valueOf(boolean data) { return new ByteTag((byte) (data ? 1 : 0)); }

    public byte getId() { return TAG_BYTE; }
    public Number getAsNumber() { return data; }
}
