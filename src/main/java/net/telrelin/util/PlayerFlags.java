/*
 * Keeps named, expiring flags per player in a static in-memory map keyed by UUID, each holding an
 * absolute expiry tick and an integer counter. Expiry is checked lazily: get removes a flag once
 * the server tick reaches its expiry, so has, count and add only see live flags. Every public
 * method is synchronized on the class; the private get relies on its callers holding that lock.
 */
package net.telrelin.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Small per-player timed flags backed by in-memory ticks. */
public final class PlayerFlags {
    private record Flag(long expires, int count) {}

    private static final Map<UUID, Map<String, Flag>> FLAGS = new HashMap<>();

    private PlayerFlags() {
    }

    private static long now(ServerPlayer player) {
        // With no server available the clock reads 0, so expiries are counted from tick 0.
        return player.level().getServer() == null ? 0 : player.level().getServer().getTickCount();
    }

    /** Sets/extends a named flag for {@code ticks}. Preserves an existing counter. */
    public static synchronized void set(ServerPlayer player, String key, int ticks) {
        // An existing live flag keeps its counter and a new or expired one starts at 1. E.g. at
        // tick 1000 with count 3, setting 40 ticks gives expiry 1040 and count 3.
        Flag old = get(player, key);
        FLAGS.computeIfAbsent(player.getUUID(), u -> new HashMap<>())
                .put(key, new Flag(now(player) + ticks, old == null ? 1 : old.count()));
    }

    /** Sets a flag carrying an integer counter. */
    public static synchronized void set(ServerPlayer player, String key, int ticks, int count) {
        FLAGS.computeIfAbsent(player.getUUID(), u -> new HashMap<>()).put(key,
                new Flag(now(player) + ticks, count));
    }

    private static Flag get(ServerPlayer player, String key) {
        Map<String, Flag> flags = FLAGS.get(player.getUUID());
        if (flags == null) {
            return null;
        }
        Flag flag = flags.get(key);
        if (flag == null) {
            return null;
        }
        // Expiry is inclusive: a flag set at tick 100 for 20 ticks is gone at tick 120.
        if (flag.expires() <= now(player)) {
            flags.remove(key);
            return null;
        }
        return flag;
    }

    public static synchronized boolean has(ServerPlayer player, String key) {
        return get(player, key) != null;
    }

    public static synchronized int count(ServerPlayer player, String key) {
        Flag flag = get(player, key);
        return flag == null ? 0 : flag.count();
    }

    /** Increments/decrements a flag's counter, clearing it when it reaches zero. */
    public static synchronized int add(ServerPlayer player, String key, int delta) {
        Flag flag = get(player, key);
        // A missing or expired flag is not created here; the call just returns 0.
        if (flag == null) {
            return 0;
        }
        int count = flag.count() + delta;
        // A counter at or below zero removes the flag, e.g. count 2 with delta -3 clears it and
        // returns 0.
        if (count <= 0) {
            clear(player, key);
            return 0;
        }
        // The original expiry is kept. The player's map exists because get just found a flag in
        // it.
        FLAGS.get(player.getUUID()).put(key, new Flag(flag.expires(), count));
        return count;
    }

    public static synchronized void clear(ServerPlayer player, String key) {
        Map<String, Flag> flags = FLAGS.get(player.getUUID());
        if (flags != null) {
            flags.remove(key);
        }
    }

    public static synchronized void clearAll() {
        FLAGS.clear();
    }
}
