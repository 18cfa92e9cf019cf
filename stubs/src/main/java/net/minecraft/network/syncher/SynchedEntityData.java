// Stand-in for Minecraft 1.21.1 (host): an entity's data slots (values the client would mirror).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/**
 * defineId numbers slots with one counter shared by all classes, while Minecraft counts per entity
 * class, continuing from the superclass, so ids differ from Minecraft's.
 */
public class SynchedEntityData {
    private static int nextId;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (SynchedEntityData.class) { return new EntityDataAccessor<>(nextId++, serializer); }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Entity data slot " + accessor.id() + " was not defined");
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Entity data slot " + accessor.id() + " was not defined");
        values.put(accessor.id(), value);
    }

    /** The client's mirror: takes every value of the server entity's data. */
    public void copyFrom(SynchedEntityData from) { values.putAll(from.values); }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) throw new IllegalArgumentException("Duplicate entity data slot " + accessor.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
