// Stand-in for NeoForge 21.1 (host): loader state.
package net.neoforged.fml.loading;

public final class FMLLoader {
    /** A run from a built jar is production; the launcher may clear this for a development run. */
    public static boolean production = !Boolean.getBoolean("host.dev");

    private FMLLoader() {}

    public static boolean isProduction() { return production; }
}
