// Stand-in for Minecraft 1.21.1 (host): the UUID codec (four ints, an int array in NBT, as CompoundTag.putUUID writes it).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    /**
     * Only the int-array codec is here; the game's UUIDUtil also offers string and lenient codecs,
     * which this stub lacks.
     */
    public static final Codec<UUID> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID id) {
            long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
            return DataResult.success(ops.createIntList(IntStream.of((int) (m >> 32), (int) m, (int) (l >> 32), (int) l)));
        }

        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(s -> {
                int[] a = s.toArray();
                return a.length != 4 ? DataResult.error(() -> "Not a UUID: " + input)
                        : DataResult.success(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL));
            });
        }
    };

    private UUIDUtil() {}
}
