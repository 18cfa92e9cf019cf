package net.telrelin.balance;

import net.telrelin.config.ChaosConfig;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Live, config-driven balance knobs. Reads {@link ChaosConfig} every call. */
public final class Balance {
    private Balance() {}

    public static Difficulty difficulty() {
        return Difficulty.byKey(ChaosConfig.common().difficulty);
    }

    /** Event entity count after applying difficulty. */
    public static int mobCount(int base) {
        return difficulty().mobCount(base);
    }

    public static int negativeDuration(int ticks) {
        return difficulty().negativeDuration(ticks);
    }

    public static double bossHealth(double multiplier) {
        return difficulty().bossHealth(multiplier);
    }

    /** Multiplier for the given number of {@code players}, if scaling with players is enabled. */
    public static double playerScale(int players) {
        return Difficulty.playerScale(players, ChaosConfig.common().scaleWithPlayers);
    }

    /** Multiplies an entity's max health, healing it to full. */
    public static void scaleHealth(LivingEntity entity, double multiplier) {
        AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
        // A missing attribute or a factor of exactly 1.0 returns early, so the entity keeps its
        // current health and is not healed to full.
        if (max == null || multiplier == 1.0) return;
        // The floor is 1 max health. For example, 20 × 0.02 = 0.4 becomes 1.0.
        max.setBaseValue(Math.max(1.0, max.getBaseValue() * multiplier));
        entity.setHealth(entity.getMaxHealth());
    }
}
