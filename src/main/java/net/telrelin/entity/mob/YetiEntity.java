package net.telrelin.entity.mob;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Every yeti is tagged with FREEZING_TAG in its constructor, so the tag is present whether the
 * entity is spawned or created any other way.
 */
public class YetiEntity extends class_1588 {

    /**
     * Entity tag added to every yeti when it is created.
     */
    public static final String FREEZING_TAG = "telrelin_evil_snowman";

    public YetiEntity(class_1299<? extends YetiEntity> type, class_1937 level) {
        super(type, level);
        method_5780(FREEZING_TAG);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 60.0)
                .method_26868(class_5134.field_23719, 0.27)
                .method_26868(class_5134.field_23721, 7.0)
                .method_26868(class_5134.field_23722, 1.5)
                .method_26868(class_5134.field_23718, 0.7)
                .method_26868(class_5134.field_23717, 32.0);
    }

    @Override
    protected void method_5959() {
        // Lower priority numbers are preferred when goals conflict. In the target selector, the
        // goal at 1 is checked ahead of hunting players at 2.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new class_1366(this, 1.1, false));
        field_6201.method_6277(5, new class_1394(this, 0.9));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 10.0F));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
        field_6185.method_6277(2, new class_1400(this, class_1657.class, true));
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // Particles and snowballs are produced only on the server level. Any other level returns
        // right after the base tick.
        if (!(method_73183() instanceof class_3218 level)) {
            return;
        }
        // Constant freezing breath.
        if (field_6012 % 6 == 0) {
            level.method_65096(class_2398.field_28013, method_23317(), method_23318() + 1.5,
                    method_23321(), 1, 0.4, 0.6, 0.4, 0.01);
        }
        // Snowball throw every 30 ticks at targets between 4 and 20 blocks away.
        class_1309 target = method_5968();
        if (target != null && field_6012 % 30 == 0) {
            // The bounds below are squared: 16 is 4 squared and 400 is 20 squared, so no square
            // root is needed.
            double distance = method_5858(target);
            if (distance > 16.0 && distance < 400.0 && method_6057(target)) {
                throwSnowball(level, target);
            }
        }
    }

    private void throwSnowball(class_3218 level, class_1309 target) {
        class_1680 snowball = (class_1680) class_1299.field_6068.method_5883(level,
                class_3730.field_16471);
        // Creation can yield null. In that case nothing is thrown and no sound plays.
        if (snowball == null) return;
        snowball.method_7432(this);
        snowball.method_5814(method_23317(), method_23320() - 0.1, method_23321());
        double dx = target.method_23317() - method_23317();
        // This aims 1.1 below the target's eye height, measured from the snowball's spawn height
        // rather than the yeti's feet.
        double dy = target.method_23320() - 1.1 - snowball.method_23318();
        double dz = target.method_23321() - method_23321();
        // The lift grows with horizontal distance to offset the drop. At 10 blocks away, dy gains
        // 2.0. Speed is 1.6 and spread is 6.0.
        snowball.method_7485(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 6.0F);
        level.method_8649(snowball);
        method_6104(class_1268.field_5808);
        level.method_43128(null, method_23317(), method_23318(), method_23321(),
                class_3417.field_14745, class_3419.field_15251, 1.0F, 0.6F);
    }

    @Override
    public boolean method_6121(class_3218 level, class_1297 target) {
        boolean hit = super.method_6121(level, target);
        if (hit) {
            // Chilling touch: adds frozen ticks, capped a little above the freeze threshold.
            target.method_32317(Math.min(target.method_32315() + 60, target.method_32312() + 80));
        }
        return hit;
    }

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_14937;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15107;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15209;
    }

    @Override
    public float method_6017() {
        return 0.6F;
    }
}
