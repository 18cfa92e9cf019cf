package net.telrelin.border;

import net.telrelin.TelreLin;
import net.telrelin.config.ChaosConfig;
import net.telrelin.data.ChaosSavedData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

/** Owns world border setup. Whether it was applied persists through {@link ChaosSavedData}. */
public final class BorderManager {
    private BorderManager() {}

    /** Applies the default border on start; only once per save if {@code applyOnce} is set. */
    public static void onServerStarted(MinecraftServer server, ChaosSavedData data) {
        ChaosConfig.Border cfg = ChaosConfig.common().border;
        // With applyOnce, the saved flag stops the border from being reset on every restart.
        // Without applyOnce, the border is reapplied on each start and the flag is still set.
        if (!cfg.enabled || (cfg.applyOnce && data.borderApplied)) return;
        applyAll(server);
        data.borderApplied = true;
        // This marks the saved data dirty so the flag is written out with the save.
        data.setDirty();
    }

    /** Applies the configured default size to every level that has one. */
    public static void applyAll(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            double size = defaultSize(level);
            // A size of zero or less leaves that level's existing border untouched.
            if (size > 0) apply(level, size);
        }
    }

    public static double defaultSize(ServerLevel level) {
        if (level.dimension() == Level.OVERWORLD) return ChaosConfig.common().border.overworldSize;
        if (level.dimension() == Level.NETHER) return ChaosConfig.netherBorderSize();
        if (level.dimension() == Level.END) return ChaosConfig.endBorderSize();
        return 0; // other dimensions keep their existing border
    }

    /** Applies a border of {@code size} blocks; the center is scaled by the level's coordinate ratio. */
    public static void apply(ServerLevel level, double size) {
        ChaosConfig.Border cfg = ChaosConfig.common().border;
        // Only the center is divided by 8 in the nether; the size is not. A center of (800, -1600)
        // becomes (100, -200).
        double scale = level.dimension() == Level.NETHER ? 8.0 : 1.0;
        WorldBorder border = level.getWorldBorder();
        border.setCenter(cfg.centerX / scale, cfg.centerZ / scale);
        border.setSize(size);
        TelreLin.LOGGER.info("World border of {} set to {}", level.dimension(), size);
    }
}
