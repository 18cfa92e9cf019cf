package net.telrelin.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.scheduler.EventSelector.Candidate;

import org.junit.jupiter.api.Test;

/** The pick rules: tier weights, the positive chance and the anti-repeat list. */
class EventSelectorTest {
    private static final Candidate GOOD = new Candidate("good", Tier.BASIC, Polarity.POSITIVE, 1);
    private static final Candidate BAD = new Candidate("bad", Tier.BASIC, Polarity.NEGATIVE, 1);
    private static final Candidate RARE = new Candidate("rare", Tier.RARE, Polarity.NEGATIVE, 1);
    private static final Candidate RARE_MIXED = new Candidate("mixed", Tier.RARE, Polarity.MIXED, 3);
    private static final List<Candidate> ALL = List.of(GOOD, BAD, RARE, RARE_MIXED);
    private static final Map<Tier, Double> EVEN = Map.of(Tier.BASIC, 1.0, Tier.RARE, 1.0);

    /** How often each id is picked in 4000 draws (a fixed seed). */
    private static Map<String, Integer> picks(List<Candidate> pool, Map<Tier, Double> tiers, double positive, List<String> recent) {
        Random random = new Random(7);
        Map<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < 4000; i++) {
            EventSelector.select(pool, tiers, positive, recent, random).ifPresent(c -> counts.merge(c.id(), 1, Integer::sum));
        }
        return counts;
    }

    @Test
    void tiersAndEventsAreDrawnByWeightAndZeroWeightTiersNever() {
        // Not positive: bad (basic) against rare and mixed (rare), tiers 3:1, then mixed 3:1 inside rare.
        Map<String, Integer> counts = picks(ALL, Map.of(Tier.BASIC, 3.0, Tier.RARE, 1.0), 0, List.of());
        assertEquals(List.of("bad", "mixed", "rare"), List.copyOf(counts.keySet()));
        assertEquals(3000, counts.get("bad"), 120);
        assertEquals(750, counts.get("mixed"), 100);
        assertEquals(List.of("mixed", "rare"), List.copyOf(picks(ALL, Map.of(Tier.BASIC, 0.0, Tier.RARE, 1.0), 0, List.of()).keySet()));
    }

    @Test
    void thePositiveChancePicksTheSideAndFallsBackOnlyBetweenZeroAndOne() {
        assertEquals(Map.of("good", 4000), picks(ALL, EVEN, 1, List.of()));
        assertEquals(2000, picks(ALL, EVEN, 0.5, List.of()).get("good"), 120);
        // With no positive event, a chance of one half falls back to the others; a chance of 1 finds nothing.
        assertEquals(4000, picks(List.of(BAD, RARE), EVEN, 0.5, List.of()).values().stream().mapToInt(n -> n).sum());
        assertTrue(picks(List.of(BAD, RARE), EVEN, 1, List.of()).isEmpty());
    }

    @Test
    void recentEventsAreLeftOutUntilNothingElseIsLeft() {
        assertEquals(Map.of("bad", 4000), picks(List.of(BAD, RARE), EVEN, 0, List.of("rare")));
        assertEquals(Map.of("rare", 4000), picks(List.of(RARE), EVEN, 0, List.of("rare")));
    }
}
