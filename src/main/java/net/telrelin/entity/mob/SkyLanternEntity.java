package net.telrelin.entity.mob;

import net.chaoscore.item.CoreItems;
import net.telrelin.TelreLin;
import net.telrelin.util.PlayerUtil;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A floating lantern. It never fights; it drifts slowly upward and vanishes
 * after a while. Popping one drops chips and, one time in three, rare loot.
 */
public class SkyLanternEntity extends class_1308 {
    public SkyLanternEntity(class_1299<? extends SkyLanternEntity> type, class_1937 level) {
        super(type, level);
        // With gravity off, the drift set each tick is its only motion.
        this.method_5875(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 1.0)
            .method_26868(class_5134.field_23719, 0.1);
    }

    @Override
    public boolean method_5810() { return false; }

    /**
     * It never despawns by distance. It leaves only through the age or height rule in method_6007.
     */
    @Override
    public boolean method_5974(double distance) { return false; }

    @Override
    public void method_6007() {
        super.method_6007();
        // Slow upward drift with a gentle sway.
        class_243 drift = new class_243(
            Math.sin(field_6012 * 0.03 + method_5628()) * 0.01, 0.012,
            Math.cos(field_6012 * 0.03 + method_5628()) * 0.01);
        // Set before the server check, so clients apply the same drift.
        method_18799(drift);
        if (!(method_73183() instanceof class_3218 server)) return;
        if (field_6012 % 10 == 0) {
            server.method_65096(class_2398.field_27783, method_23317(), method_23318() + 0.2, method_23321(),
                1, 0.05, 0.05, 0.05, 0.0);
        }
        // Removed after 3000 ticks (150 s) or once within 2 blocks of the world's top height,
        // whichever comes first.
        if (field_6012 > 3000 || method_23318() > server.method_31600() - 2) method_31472();
    }

    @Override
    protected void method_6099(class_3218 level, class_1282 source, boolean recentlyHit) {
        super.method_6099(level, source, recentlyHit);
        // nextInt(5) gives 0 to 4, so 2 to 6 chips.
        int chips = 2 + field_5974.method_43048(5);
        level.method_8649(new class_1542(level, method_23317(), method_23318(), method_23321(),
            new class_1799(CoreItems.CHIP_1, chips)));
        // One chance in three for the extra loot table, rolled separately from the chips.
        if (field_5974.method_43048(3) == 0) {
            PlayerUtil.dropLoot(level, method_73189(),
                TelreLin.lootTable("event/rare/lantern"));
        }
        level.method_65096(class_2398.field_11248, method_23317(), method_23318(), method_23321(), 20, 0.3, 0.3, 0.3, 0.1);
        method_5783(class_3417.field_14800, 1.0f, 1.2f);
    }
}
