package net.telrelin.entity.mob;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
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
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/** A bandaged undead wanderer that trails sand and afflicts all it strikes. */
public class MummyEntity extends class_1588 {
    public MummyEntity(class_1299<? extends MummyEntity> type, class_1937 level) {
        super(type, level);
    }

    public static class_5132.class_5133 createAttributes() {
        // Tankier and slower than the imp: health 30, speed 0.2, attack 4 and armour 4, plus some
        // knockback resistance.
        return class_1588.method_26918()
            .method_26868(class_5134.field_23716, 30.0)
            .method_26868(class_5134.field_23719, 0.2)
            .method_26868(class_5134.field_23721, 4.0)
            .method_26868(class_5134.field_23724, 4.0)
            .method_26868(class_5134.field_23717, 32.0)
            .method_26868(class_5134.field_23718, 0.4);
    }

    @Override
    protected void method_5959() {
        // Same priority ladder as the imp, but with a slower chase (1.0) and wander (0.8).
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
        field_6201.method_6277(5, new class_1394(this, 0.8));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0f));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (!(method_73183() instanceof class_3218 server)) return;
        // Sand particles appear every 10 ticks, and only while moving. Horizontal speed squared
        // must exceed 0.001, about 0.032 blocks per tick.
        if (field_6012 % 10 == 0 && method_18798().method_37268() > 0.001) {
            server.method_65096(new class_2388(class_2398.field_11206, class_2246.field_10102.method_9564()),
                method_23317(), method_23318() + 1.0, method_23321(), 2, 0.25, 0.4, 0.25, 0.0);
        }
    }

    @Override
    public boolean method_6121(class_3218 level, class_1297 target) {
        boolean hit = super.method_6121(level, target);
        // Applies only to living targets and only after a landed hit. 200 ticks is 10 seconds, and
        // amplifier 1 is the second level.
        if (hit && target instanceof class_1309 living) {
            living.method_37222(new class_1293(class_1294.field_5903, 200, 1), this);
        }
        return hit;
    }

    @Override
    protected class_3414 method_5994() { return class_3417.field_14680; }

    @Override
    protected class_3414 method_6011(class_1282 source) { return class_3417.field_15196; }

    @Override
    protected class_3414 method_6002() { return class_3417.field_14892; }

    @Override
    public float method_6017() { return 0.7f; }
}
