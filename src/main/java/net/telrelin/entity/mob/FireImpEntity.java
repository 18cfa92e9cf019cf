package net.telrelin.entity.mob;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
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
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/** A small fiery imp that sets whatever it strikes alight. */
public class FireImpEntity extends class_1588 {
    public FireImpEntity(class_1299<? extends FireImpEntity> type, class_1937 level) {
        super(type, level);
    }

    /**
     * Health 12, speed 0.33, attack 3 and a 24-block follow range on top of the base hostile
     * attributes. The last value is left as set.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
            .method_26868(class_5134.field_23716, 12.0)
            .method_26868(class_5134.field_23719, 0.33)
            .method_26868(class_5134.field_23721, 3.0)
            .method_26868(class_5134.field_23717, 24.0)
            .method_26868(class_5134.field_49079, 16.0);
    }

    @Override
    protected void method_5959() {
        // Lower numbers win. Swimming (0) overrides the melee chase (2), which overrides
        // wandering, watching players and looking around.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new class_1366(this, 1.2, false));
        field_6201.method_6277(5, new class_1394(this, 1.0));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0f));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // Everything below runs on the server world only. Client copies stop after the base tick.
        if (!(method_73183() instanceof class_3218 server)) return;
        // One flame particle every 4 ticks, 0.6 above the feet.
        if (field_6012 % 4 == 0) {
            server.method_65096(class_2398.field_11240, method_23317(), method_23318() + 0.6, method_23321(),
                1, 0.15, 0.2, 0.15, 0.01);
        }
        // Jittery movement
        if (method_24828() && method_5968() != null && field_5974.method_43048(20) == 0) {
            method_18799(method_18798().method_1031(0.0, 0.5, 0.0));
        }
        // Water hurts it.
        if (method_5721() && field_6012 % 20 == 0) {
            method_64397(server, method_48923().method_48824(), 1.0f);
        }
    }

    @Override
    public boolean method_6121(class_3218 level, class_1297 target) {
        // Ignition follows only a landed hit. A failed attack returns false and sets nothing
        // alight.
        boolean hit = super.method_6121(level, target);
        if (hit) target.method_5639(4.0f);
        return hit;
    }

    @Override
    protected class_3414 method_5994() { return class_3417.field_14991; }

    @Override
    protected class_3414 method_6011(class_1282 source) { return class_3417.field_14842; }

    @Override
    protected class_3414 method_6002() { return class_3417.field_14580; }

    @Override
    public float method_6017() { return 1.6f; }
}
