// Stand-in for Minecraft 1.21.1 (host): the size budget of an NBT read (the stand-in does not limit it).
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
