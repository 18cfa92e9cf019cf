package net.telrelin.event;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Holds all registered chaos event templates from every tier. */
public final class EventRegistry {

    /**
     * A LinkedHashMap keeps registration order for all() and byTier().
     */
    private static final Map<ResourceLocation, ChaosEvent> EVENTS = new LinkedHashMap<>();

    private EventRegistry() {
    }

    public static <T extends ChaosEvent> T register(T event) {
        // The first registration of an id wins. A second one throws.
        if (EVENTS.putIfAbsent(event.id(), event) != null) {
            throw new IllegalStateException("Duplicate chaos event " + event.id());
        }
        return event;
    }

    public static ChaosEvent get(ResourceLocation id) {
        return EVENTS.get(id);
    }

    /** Look up by short name: a bare path resolves within the telrelin namespace. */
    public static ChaosEvent find(String name) {
        // "foo" resolves to telrelin:foo. An invalid id makes tryParse return null, so find
        // returns null instead of throwing.
        ResourceLocation id = ResourceLocation.tryParse(name.contains(":") ? name : "telrelin:" + name);
        return id == null ? null : EVENTS.get(id);
    }

    public static Collection<ChaosEvent> all() {
        // This is a read-only view that shows later registrations.
        return Collections.unmodifiableCollection(EVENTS.values());
    }

    public static List<ChaosEvent> byTier(Tier tier) {
        return EVENTS.values().stream().filter(e -> e.tier() == tier).toList();
    }
}
