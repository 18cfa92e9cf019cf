// Stand-in for Minecraft 1.21.1 (host): the registry implementation, a map of id -> value in insertion order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId;
    /** Class whose loading registers the vanilla values (e.g. Blocks), loaded before the first read. */
    private String bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String defaultId, String bootstrap) {
        this.key = key;
        this.defaultId = defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId);
        this.bootstrap = bootstrap;
    }

    /**
     * Registering works at any time because this stub never freezes, unlike Minecraft, where
     * registering into a frozen registry throws.
     */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(key, value);
        if (byId.putIfAbsent(key.location(), ref) != null) throw new IllegalStateException("Duplicate id " + key.location() + " in " + this.key.location());
        byValue.put(value, ref);
        return ref;
    }

    /**
     * Vanilla values are filled in on the first read by loading the class named in bootstrap, and
     * only once, because the field is cleared before loading; Minecraft fills its registries
     * during game bootstrap instead.
     */
    private void load() {
        if (bootstrap == null) return;
        String name = bootstrap;
        bootstrap = null;
        try {
            Class.forName(name, true, MappedRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // no vanilla values of this kind in the stand-in
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        load();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        load();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        load();
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        load();
        return byId.values().stream();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        load();
        return byId.keySet();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
