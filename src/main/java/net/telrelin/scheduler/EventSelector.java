package net.telrelin.scheduler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.ToDoubleFunction;

import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;

/** Picks the next event: first positive or not, then the tier by its weight, then the event by its own weight. */
public final class EventSelector {

    /** An event that may be picked, with its configured weight. */
    public record Candidate(String id, Tier tier, Polarity polarity, double weight) {
    }

    private EventSelector() {
    }

    /**
     * Only tiers with a positive weight take part. Recently run events are left out unless nothing
     * else is left. A positive event is wanted with {@code positiveChance}; mixed events count as
     * not positive. When the wanted side has no candidates the other side is used, except at a
     * chance of exactly 0 or 1.
     */
    public static Optional<Candidate> select(List<Candidate> candidates, Map<Tier, Double> tierWeights,
                                             double positiveChance, List<String> recent, Random random) {
        List<Candidate> pool = candidates.stream().filter(c -> tierWeights.getOrDefault(c.tier(), 0.0) > 0).toList();
        List<Candidate> fresh = pool.stream().filter(c -> !recent.contains(c.id())).toList();
        if (!fresh.isEmpty()) {
            pool = fresh;
        }
        boolean positive = random.nextDouble() < positiveChance;
        List<Candidate> side = pool.stream().filter(c -> (c.polarity() == Polarity.POSITIVE) == positive).toList();
        if (side.isEmpty() && positiveChance > 0 && positiveChance < 1) {
            side = pool.stream().filter(c -> (c.polarity() == Polarity.POSITIVE) != positive).toList();
        }
        Tier tier = weighted(side.stream().map(Candidate::tier).distinct().toList(), tierWeights::get, random);
        if (tier == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(weighted(side.stream().filter(c -> c.tier() == tier).toList(),
                Candidate::weight, random));
    }

    /** A weighted random entry, or null when no entry has a positive weight. */
    private static <T> T weighted(List<T> entries, ToDoubleFunction<T> weight, Random random) {
        double total = entries.stream().mapToDouble(e -> Math.max(0, weight.applyAsDouble(e))).sum();
        double roll = random.nextDouble() * total;
        T last = null;
        for (T entry : entries) {
            double w = Math.max(0, weight.applyAsDouble(entry));
            if (w > 0) {
                // Rounding can leave a tiny remainder; the last weighted entry then takes it.
                last = entry;
                roll -= w;
                if (roll < 0) {
                    return entry;
                }
            }
        }
        return last;
    }
}
