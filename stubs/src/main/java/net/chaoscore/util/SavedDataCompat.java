// Stand-in for the chaoscore library: saved data read and written through a Codec.
package net.chaoscore.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class SavedDataCompat {
    private SavedDataCompat() {}

    /** New data comes from the constructor; stored data is decoded with the codec. */
    public static <T extends SavedData> SavedData.Factory<T> factory(Supplier<T> constructor, Codec<T> codec) {
        return new SavedData.Factory<>(constructor,
                (tag, registries) -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(), null);
    }

    /** Encodes the value and copies its keys into the given tag, which is returned. */
    public static <T> CompoundTag save(CompoundTag tag, HolderLookup.Provider registries, Codec<T> codec, T value) {
        Tag encoded = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
        if (encoded instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) tag.put(key, compound.get(key));
        }
        return tag;
    }
}
