package net.telrelin.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telrelin.GameTest;

import org.junit.jupiter.api.Test;

/** Natural spawns of the mod's creatures around the player. */
class ChaosSpawnsTest extends GameTest {
    private static final Pattern SPAWN = Pattern.compile("\\[entity] \\+ telrelin:(goblin|golden_chicken|sky_pirate|butterfly|mallard|chaosling)"
            + " #\\d+ at (\\S+) (\\S+) (\\S+) in minecraft:overworld");

    @Test
    void creaturesSpawnNearThePlayerWhereTheirRulesAllow() {
        input("/chaos pause");
        String line = null;
        // One try every 10 seconds; on the flat world only the tries that land on the surface can succeed.
        for (int ticks = 0; ticks < 2_000_000 && line == null; ticks += 200) {
            LINES.clear();
            game.tick(200);
            line = LINES.stream().filter(l -> SPAWN.matcher(l).matches()).findFirst().orElse(null);
        }
        assertNotNull(line, "no natural spawn");
        Matcher spawn = SPAWN.matcher(line);
        assertTrue(spawn.matches());
        // The only open floor is the grass at y 64: too high for goblins (below 40), too low for sky pirates (above 120).
        assertEquals(64, Double.parseDouble(spawn.group(3)));
        assertTrue(!spawn.group(1).equals("goblin") && !spawn.group(1).equals("sky_pirate"), spawn.group());
        double distance = Math.hypot(Double.parseDouble(spawn.group(2)) - player().getX(), Double.parseDouble(spawn.group(4)) - player().getZ());
        assertTrue(distance >= 23 && distance <= 49, "distance " + distance);
    }
}
