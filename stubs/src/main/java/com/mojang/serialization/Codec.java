// Stand-in for DataFixerUpper (host library): encodes a value to a serialized form and decodes it back.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codecs.Prim<>(0);
    Codec<Integer> INT = new Codecs.Prim<>(1);
    Codec<Long> LONG = new Codecs.Prim<>(2);
    Codec<String> STRING = new Codecs.Prim<>(5);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static <A> Codec<List<A>> list(Codec<A> element) { return new Codecs.ListCodec<>(element); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) { return new Codecs.MapOf<>(key, value); }

    default Codec<List<A>> listOf() { return list(this); }

    default MapCodec<A> fieldOf(String name) { return new Codecs.Field<>(name, this, false, null); }

    /** A missing field decodes as the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new Codecs.Field<>(name, this, true, defaultValue); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codecs.Mapped<>(this, a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return new Codecs.Mapped<>(this, to, s -> DataResult.success(from.apply(s)));
    }
}
