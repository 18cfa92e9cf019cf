// Stand-in for DataFixerUpper (host library): the codec implementations behind Codec's factories.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

@SuppressWarnings("unchecked")
final class Codecs {
    private Codecs() {}

    /** bool, int, long, float, double, string by kind 0..5. */
    record Prim<A>(int kind) implements Codec<A> {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A v) {
            return DataResult.success(switch (kind) {
                case 0 -> ops.createBoolean((Boolean) v);
                case 5 -> ops.createString((String) v);
                // Ints and longs go through createNumeric here, where DataFixerUpper calls
                // createInt or createLong.
                default -> ops.createNumeric((Number) v);
            });
        }

        public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            DataResult<?> r = switch (kind) {
                case 0 -> ops.getBooleanValue(input);
                case 1 -> ops.getNumberValue(input).map(Number::intValue);
                case 2 -> ops.getNumberValue(input).map(Number::longValue);
                case 3 -> ops.getNumberValue(input).map(Number::floatValue);
                case 4 -> ops.getNumberValue(input).map(Number::doubleValue);
                default -> ops.getStringValue(input);
            };
            return (DataResult<A>) r;
        }

        public String toString() { return List.of("Bool", "Int", "Long", "Float", "Double", "String").get(kind); }
    }

    record ListCodec<A>(Codec<A> element) implements Codec<List<A>> {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
            List<T> out = new ArrayList<>();
            for (A a : input) {
                DataResult<T> r = element.encodeStart(ops, a);
                // Encoding stops at the first failing element here, where DataFixerUpper goes on
                // and joins the errors of all of them.
                if (r.isError()) return r;
                out.add(r.getOrThrow());
            }
            return DataResult.success(ops.createList(out.stream()));
        }

        public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(s -> {
                List<A> out = new ArrayList<>();
                for (T t : s.toList()) {
                    DataResult<A> r = element.parse(ops, t);
                    // The elements already decoded are dropped here, where DataFixerUpper keeps
                    // them as a partial result.
                    if (r.isError()) return DataResult.error(r.error().get().messageSupplier());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(List.copyOf(out));
            });
        }
    }

    record MapOf<K, V>(Codec<K> key, Codec<V> value) implements Codec<Map<K, V>> {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<K, V> e : input.entrySet()) {
                DataResult<String> k = key.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                DataResult<T> v = value.encodeStart(ops, e.getValue());
                if (k.isError() || v.isError()) return DataResult.error(() -> "Cannot encode map entry " + e);
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                Map<K, V> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : m.entrySet()) {
                    DataResult<K> k = key.parse(ops, ops.createString(e.getKey()));
                    DataResult<V> v = value.parse(ops, e.getValue());
                    // The first bad entry fails the whole map with no partial result here;
                    // DataFixerUpper keeps the good entries as one.
                    if (k.isError() || v.isError()) return DataResult.error(() -> "Cannot decode map entry " + e.getKey()
                            + ": " + (k.isError() ? k : v).error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(Map.copyOf(out));
            });
        }
    }

    record Mapped<A, S>(Codec<A> base, Function<? super A, ? extends DataResult<? extends S>> to,
                        Function<? super S, ? extends DataResult<? extends A>> from) implements Codec<S> {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
            return ((DataResult<A>) from.apply(input)).flatMap(a -> base.encodeStart(ops, a));
        }

        public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
            return base.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
        }
    }

    /** A single named entry; optional ones fall back to a default and omit it when writing. */
    static final class Field<A> extends MapCodec<A> {
        private final String name;
        private final Codec<A> codec;
        private final boolean optional;
        private final A defaultValue;

        Field(String name, Codec<A> codec, boolean optional, A defaultValue) {
            this.name = name;
            this.codec = codec;
            this.optional = optional;
            this.defaultValue = defaultValue;
        }

        public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
            if (optional && Objects.equals(input, defaultValue)) return DataResult.success(out);
            return codec.encodeStart(ops, input).map(t -> {
                out.put(name, t);
                return out;
            });
        }

        public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
            T t = input.get(name);
            if (t == null) return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + input.keySet());
            DataResult<A> r = codec.parse(ops, t);
            // The error is prefixed with the field name here; DataFixerUpper's field decoder
            // passes the element's error on unchanged.
            return r.isError() ? DataResult.error(() -> name + ": " + r.error().get().message()) : r;
        }
    }
}
