// Stand-in host: the console of the stand-in game, where every change made to the world is printed as one line.
package host;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Every change the mod makes to the world (block set, entity added or removed, item given or
 * taken, effect, teleport, damage, heal, death, explosion, message to a player, advancement,
 * sound) is reported through {@link #log} as one line "[kind] text". Listeners (the tests) see
 * the same lines.
 */
public final class Host {
    private static final List<Consumer<String>> LISTENERS = new CopyOnWriteArrayList<>();
    /** When set, lines still reach the listeners but are not printed. */
    public static volatile boolean quiet = Boolean.getBoolean("host.quiet");
    private static volatile Path gameDir = Path.of(System.getProperty("host.dir", "run"));

    private Host() {}

    public static void log(String kind, String text) {
        String line = "[" + kind + "] " + text;
        if (!quiet) System.out.println(line);
        for (Consumer<String> listener : LISTENERS) listener.accept(line);
    }

    public static void listen(Consumer<String> listener) {
        LISTENERS.add(listener);
    }

    public static void unlisten(Consumer<String> listener) {
        LISTENERS.remove(listener);
    }

    /** The game folder: config/ and world/ live under it. */
    public static Path gameDir() {
        return gameDir;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
