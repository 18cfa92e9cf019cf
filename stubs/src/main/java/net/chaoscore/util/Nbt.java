// Stand-in for the chaoscore library: typed NBT getters with defaults.
package net.chaoscore.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A missing key or a value of another type gives the default. compound and list give the child
 * itself when it is there (changes land in the parent), else a new detached tag.
 */
public final class Nbt {
    private Nbt() {}

    public static CompoundTag compound(CompoundTag tag, String key) {
        return tag.get(key) instanceof CompoundTag child ? child : new CompoundTag();
    }

    public static CompoundTag compound(ListTag list, int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag child ? child : new CompoundTag();
    }

    public static ListTag list(CompoundTag tag, String key) {
        return tag.get(key) instanceof ListTag child ? child : new ListTag();
    }

    public static boolean getBoolean(CompoundTag tag, String key, boolean def) {
        return tag.get(key) instanceof NumericTag n ? n.getAsByte() != 0 : def;
    }

    public static int getInt(CompoundTag tag, String key, int def) {
        return tag.get(key) instanceof NumericTag n ? n.getAsInt() : def;
    }

    public static long getLong(CompoundTag tag, String key, long def) {
        return tag.get(key) instanceof NumericTag n ? n.getAsLong() : def;
    }

    public static double getDouble(CompoundTag tag, String key, double def) {
        return tag.get(key) instanceof NumericTag n ? n.getAsDouble() : def;
    }

    public static float getFloat(CompoundTag tag, String key, float def) {
        return tag.get(key) instanceof NumericTag n ? n.getAsFloat() : def;
    }

    public static String getString(CompoundTag tag, String key, String def) {
        return tag.get(key) instanceof StringTag s ? s.getAsString() : def;
    }

    public static String getString(ListTag list, int index, String def) {
        if (index < 0 || index >= list.size()) return def;
        Tag tag = list.get(index);
        return tag instanceof StringTag s ? s.getAsString() : def;
    }
}
